package pia.network;

/** Who a card post answers to (a RequestHosts.RequestHost). */
public interface PostCardHost {
}
