/*
 * Builds public and private key objects from a modulus and an exponent through
 * java.security.KeyFactory, taking the algorithm name from decryptString at runtime instead of
 * from a literal. Each factory method derives three arguments from platform calls, has
 * decryptString fill a one-element array with the name, and wraps any GeneralSecurityException in
 * ErrorCode.CRYPTO_FAILURE. decryptString turns entries of charData into long values through
 * methods fetched via MethodRegistry, then narrows each to a char. charData, decryptKey and
 * stringTable are filled in the static initializer, and the int counters are shared mutable state
 * updated on each call.
 */
package atd.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cursor.IndexCursor;
import atd.errors.ErrorCode;
import atd.reflection.MethodRegistry;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Creates RSA key objects from their numeric components.
 */
@SuppressWarnings("unused")
public final class RsaKeys {
    /**
     * Byte deltas that buildStringFromTable subtracts one after another to produce each following
     * byte; assigned by initStringTable from the static initializer.
     */
    private static byte[] stringTable = null;
    private static int stringSeed = 0;
    /**
     * Passed unchanged as the third argument to the mixing method for every character; assigned
     * once in initStatics.
     */
    private static long decryptKey;
    /**
     * Source characters for decryptString, indexed by the caller's index argument combined with
     * the current cursor position.
     */
    private static char[] charData;
    /**
     * This counter and the next three are each set to a running sum taken modulo 128, so after
     * their first update they stay within 0 to 127.
     */
    private static int branchCounterB;
    private static int branchCounterA;
    private static int keyIndex;
    private static int nextIndex;

    static {
        // Runs first so stringTable holds its bytes before any later call can reach
        // buildStringFromTable.
        initStringTable();
        branchCounterB = 0;
        branchCounterA = 1;
        keyIndex = 0;
        nextIndex = 1;
        // Fills charData and decryptKey, both of which decryptString reads.
        initStatics();
        // The results of these three platform calls are discarded, so they change none of the
        // class's fields.
        SystemClock.elapsedRealtime();
        ViewConfiguration.getScrollDefaultDelay();
        ImageFormat.getBitsPerPixel(0);
        // keyIndex is 0 at this point, so state is 7 and nextIndex becomes 7 % 128 = 7.
        int state = keyIndex + 7;
        nextIndex = state % 128;
        int parity = state % 2;
    }

    /**
     * Any GeneralSecurityException, such as an unknown algorithm name or a spec the factory
     * rejects, leaves as the exception built by ErrorCode.CRYPTO_FAILURE.
     */
    public static RSAPublicKey createPublicKey(BigInteger modulus, BigInteger exponent) {
        RSAPublicKey key;
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // elapsedRealtime counts from boot and is positive on a running device, so its signum
            // is 1 and index is 1 - 1 = 0.
            int index = 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            // Double-tap timeouts are small millisecond values below 65536, so the shift leaves 0
            // and keySeed is the zero char.
            char keySeed = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
            // Key codes stay far below 65536, so the shift gives 0 and length is 3, the number of
            // characters decryptString produces.
            int length = (KeyEvent.getMaxKeyCode() >> 16) + 3;
            Object[] result = new Object[1];
            // the name handed to KeyFactory is decoded at runtime
            decryptString(index, keySeed, length, result);
            // The name comes from result[0], which decryptString sets just before it returns
            // normally.
            key = (RSAPublicKey) KeyFactory.getInstance(((String) result[0]).intern())
                    .generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException error) {
            throw ErrorCode.CRYPTO_FAILURE.toException();
        }
        // Advances the shared counter after each successful creation: for example, nextIndex 7
        // gives state 76 and keyIndex 76.
        int state = nextIndex + 69;
        keyIndex = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return key;
    }

    public static RSAPrivateKey createPrivateKey(BigInteger modulus, BigInteger exponent) {
        RSAPrivateKey key;
        try {
            float minVolume = AudioTrack.getMinVolume();
            // AudioTrack.getMinVolume returns 0.0, so the three-way comparison yields index 0, the
            // same start index as the public-key path.
            int index = minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1;
            // Only the low byte of the mask is kept before subtracting from -1, so the value lies
            // in -128..127 and wraps into the upper char range when negative.
            char keySeed = (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
            // Color.argb(0, 0, 0, 0) packs to 0, giving length 3 here as well.
            int length = 3 - Color.argb(0, 0, 0, 0);
            Object[] result = new Object[1];
            // the name handed to KeyFactory is decoded at runtime
            decryptString(index, keySeed, length, result);
            key = (RSAPrivateKey) KeyFactory.getInstance(((String) result[0]).intern())
                    .generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
        } catch (GeneralSecurityException error) {
            throw ErrorCode.CRYPTO_FAILURE.toException();
        }
        // Same counter update as the public path but with a step of 65.
        int state = nextIndex + 65;
        keyIndex = state % 128;
        int parity = state % 2;
        return key;
    }

    /**
     * Fills result[0] with a string of length characters in two passes: first each source char
     * becomes a long, then each long is narrowed to a char. Any failure in a reflective call ends
     * the work and is rethrown, its cause first when one exists.
     */
    private static void decryptString(int index, char keySeed, int length, Object[] result) {
        try {
            // The cursor is shared with the resolved method that advances it; each loop only ends
            // because that call raises cursor.position.
            IndexCursor cursor = new IndexCursor();
            long[] longs = new long[length];
            cursor.position = 0;
            Throwable deobfException;
            while (true) {
                int position = cursor.position;
                // Once the position reaches length every slot of longs is filled and control drops
                // to the narrowing pass.
                if (position < length) {
                    int state = branchCounterB + 91;
                    branchCounterA = state % 128;
                    // The parity picks one of two branches that differ in how they form the
                    // charData index: with index 0, the shift form always reads charData[0] while
                    // the sum form reads charData[position].
                    if (state % 2 == 0) {
                        char encoded = charData[index >>> position];
                        long decoded;
                        try {
                            Object[] args = {(int) encoded};
                            // A cached Method is reused when the registry has one for this key;
                            // only on a miss are the arguments computed and the method resolved.
                            Object methodCache = MethodRegistry.lookup(-1126199242);
                            if (methodCache == null) {
                                // View.getDefaultSize(0, 0) returns 0, so argChar is 47357;
                                // indexOf on an empty string finds nothing and returns -1, so
                                // argSize is 33.
                                char argChar = (char) (View.getDefaultSize(0, 0) + 47357);
                                int argSize = 32 - TextUtils.indexOf("", '0', 0);
                                int argOffset = 1135 - TextUtils.indexOf("", "", 0, 0);
                                // The bytes 0, 1 and 0 give buildStringFromTable a count of 0, so
                                // it returns a one-byte string on its first pass without reading
                                // stringTable.
                                byte first = (byte) 0;
                                byte second = (byte) (first + 1);
                                methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, 683958225, false,
                                        buildStringFromTable(first, second, (byte) (second - 1)), new Class[]{int.class});
                            }
                            // Turns one source char into a long; the cast fails if the resolved
                            // method returns anything but a Long.
                            decoded = (Long) ((Method) methodCache).invoke(null, args);
                        } catch (Throwable error) {
                            deobfException = error;
                            break;
                        }
                        // The argument order must match the parameter types below: decoded value,
                        // cursor position and decryptKey as longs, then keySeed as an int.
                        long cursorPosition = cursor.position;
                        long key = decryptKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keySeed;
                            args[2] = key;
                            args[1] = cursorPosition;
                            args[0] = decoded;
                            Object methodCache = MethodRegistry.lookup(1956349949);
                            if (methodCache == null) {
                                // These ViewConfiguration values are small, so each shift yields
                                // 0, giving argChar 0, argSize 37 and argOffset 441.
                                char argChar = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                                int argSize = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 37;
                                int argOffset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 441;
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, -528463846, false, "", parameterTypes);
                            }
                            mixed = (Long) ((Method) methodCache).invoke(null, args);
                        } catch (Throwable error) {
                            deobfException = error;
                            break;
                        }
                        longs[position] = mixed;
                        // the resolved method moves the cursor on
                        try {
                            // The same cursor is passed as both arguments.
                            Object[] args = {cursor, cursor};
                            Object methodCache = MethodRegistry.lookup(-1533317920);
                            if (methodCache == null) {
                                // Thread CPU time is never below -1, so the signum is 1 and
                                // argChar becomes 0; argSize is 23 and argOffset 2322 because the
                                // empty string trims to length 0.
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                char argChar = (char) ((currentThreadTimeMillis < -1L ? -1
                                        : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
                                int argSize = Color.argb(0, 0, 0, 0) + 23;
                                int argOffset = 2322 - TextUtils.getTrimmedLength("");
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, 813736711, false,
                                        buildStringFromTable(first, second, (byte) second), new Class[]{Object.class, Object.class});
                            }
                            ((Method) methodCache).invoke(null, args);
                        } catch (Throwable error) {
                            deobfException = error;
                            break;
                        }
                    } else {
                        // Here the index is a plain sum, so successive positions read successive
                        // entries of charData.
                        char encoded = charData[index + position];
                        long decoded;
                        try {
                            Object[] args = {(int) encoded};
                            Object methodCache = MethodRegistry.lookup(-1126199242);
                            if (methodCache == null) {
                                // Gravity.getAbsoluteGravity(0, 0) and Color.green(0) return 0, so
                                // argChar 47357 and argSize 33 match the other branch and both
                                // resolve the same method.
                                char argChar = (char) (47357 - Gravity.getAbsoluteGravity(0, 0));
                                int argSize = 33 - Color.green(0);
                                int argOffset = 1135 - Drawable.resolveOpacity(0, 0);
                                byte first = (byte) 0;
                                byte second = (byte) (first + 1);
                                methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, 683958225, false,
                                        buildStringFromTable(first, second, (byte) (second - 1)), new Class[]{int.class});
                            }
                            decoded = (Long) ((Method) methodCache).invoke(null, args);
                        } catch (Throwable error) {
                            deobfException = error;
                            break;
                        }
                        long cursorPosition = cursor.position;
                        long key = decryptKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keySeed;
                            args[2] = key;
                            args[1] = cursorPosition;
                            args[0] = decoded;
                            Object methodCache = MethodRegistry.lookup(1956349949);
                            if (methodCache == null) {
                                // Packed position 0 is a group position whose child is -1, so
                                // argChar is 0; the positive nanosecond clock and the zero
                                // fraction give 37 and 441, matching the other branch.
                                char argChar = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                int argSize = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 36;
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                int argOffset = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 441;
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, -528463846, false, "", parameterTypes);
                            }
                            mixed = (Long) ((Method) methodCache).invoke(null, args);
                        } catch (Throwable error) {
                            deobfException = error;
                            break;
                        }
                        longs[position] = mixed;
                        // the resolved method moves the cursor on
                        try {
                            Object[] args = {cursor, cursor};
                            Object methodCache = MethodRegistry.lookup(-1533317920);
                            if (methodCache == null) {
                                char argChar = (char) KeyEvent.getDeadChar(0, 0);
                                // getMaxVolume returns 1.0, so argSize is 23 and the shifted key
                                // code adds 0 to give argOffset 2322.
                                float maxVolume = AudioTrack.getMaxVolume();
                                int argSize = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22;
                                int argOffset = (KeyEvent.getMaxKeyCode() >> 16) + 2322;
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, 813736711, false,
                                        buildStringFromTable(first, second, (byte) second), new Class[]{Object.class, Object.class});
                            }
                            ((Method) methodCache).invoke(null, args);
                        } catch (Throwable error) {
                            deobfException = error;
                            break;
                        }
                    }
                    // Counter update after each character, feeding the next branch choice.
                    int next = branchCounterA + 19;
                    branchCounterB = next % 128;
                    int parity = next % 2;
                    continue;
                }
                // Second pass: the cursor is reset and advanced by the same resolved method, so
                // each long becomes one char.
                char[] charArray = new char[length];
                cursor.position = 0;
                while (true) {
                    int charPosition = cursor.position;
                    if (charPosition >= length) {
                        // Normal exit: the caller reads the finished string from result[0].
                        result[0] = new String(charArray);
                        return;
                    }
                    // Narrowing through int to char keeps only the low 16 bits of each computed
                    // long.
                    charArray[charPosition] = (char) (int) longs[charPosition];
                    try {
                        Object[] args = {cursor, cursor};
                        Object methodCache = MethodRegistry.lookup(-1533317920);
                        if (methodCache == null) {
                            char argChar = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                            float complexToFloat = TypedValue.complexToFloat(0);
                            // complexToFloat(0) and the packed position for group 0 both have
                            // signum 0, giving argSize 23 and argOffset 2322.
                            int argSize = 23 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            int argOffset = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 2322;
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            methodCache = MethodRegistry.resolve(argChar, argSize, argOffset, 813736711, false,
                                    buildStringFromTable(first, second, (byte) second), new Class[]{Object.class, Object.class});
                        }
                        ((Method) methodCache).invoke(null, args);
                    } catch (Throwable error) {
                        deobfException = error;
                        break;
                    }
                }
                // Reached only after a reflective call broke the inner loop, carrying its
                // throwable to the unwrapping below.
                break;
            }
            // Method.invoke wraps a failure of the called method in InvocationTargetException, so
            // the cause is the method's own exception and is thrown in preference.
            Throwable cause = deobfException.getCause();
            if (cause != null) {
                throw cause;
            }
            throw deobfException;
        } catch (Throwable undeclared) {
            // Routes every throwable, checked ones included, out of a method that declares none.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Starts from the byte 110 - base and forms each following byte by subtracting the next
     * stringTable entry, beginning at entry 4 - 2 * start; it returns count * 2 + 1 bytes.
     */
    private static String buildStringFromTable(short start, byte base, int count) {
        int position = 3 - start * 2;
        int lastIndex = count * 2;
        byte[] table = stringTable;
        int current = 110 - base;
        byte[] bytes = new byte[lastIndex + 1];
        int index;
        // A null table lowers the starting byte by lastIndex; with count 0 this subtracts nothing
        // and no table entry is read.
        if (table == null) {
            current += -lastIndex;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            bytes[index] = (byte) current;
            int following = index + 1;
            if (index == lastIndex) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to a char in
                // the range 0 to 255.
                return new String(bytes, 0);
            }
            current += -table[position];
            index = following;
        }
    }

    static void initStatics() {
        // Assigns the source characters and the mixing key that decryptString reads.
        charData = new char[]{};
        decryptKey = 7881559344243071623L;
    }

    static void initStringTable() {
        stringTable = new byte[]{};
        stringSeed = 159;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
