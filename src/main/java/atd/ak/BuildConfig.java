package atd.ak;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import atd.challenge.ChallengeResult;
import atd.crypto.CryptoHelper;
import atd.decode.DecodeState;
import atd.error.ErrorCode;
import atd.exception.SdkException;
import atd.reflect.MethodCache;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Untuk menyimpan objek enkripsi
 */
public class BuildConfig {
    private static int decodeIndexA=0;
    private static int decodeIndexB=1;
    private static int stateA=0;
    private static int stateB=1;
    private static char[] keyChars;
    private static char keyChar;
    private static int stringSeed=0;
    private static byte[] stringTable=null;
    private boolean cleared = false;
    private final byte[] data;
    private static final CryptoHelper helper;

    static void initKeys(){
        keyChars = new char[]{};
        keyChar = '\u769a';
    }

    static void initStringTable(){
        stringTable = new byte[]{};
        stringSeed = 140;
    }

    // Mendekode string tersamar dan menaruh hasilnya di objArr[0]
    private static void decodeString(int i, byte b, String str, Object[] objArr) {
        try {
            Object source;
            if (str != null) {
                int i1 = decodeIndexA + 125;
                decodeIndexB = i1 % 128;
                int i2 = i1 % 2;
                source = str.toCharArray();
            } else {
                source = str;
            }
            char[] charArray = (char[]) source;
            DecodeState state = new DecodeState();
            char[] cArr = keyChars;
            Throwable failure;
            decode: {
                if (cArr != null) {
                    int keyLength = cArr.length;
                    char[] cArr2 = new char[keyLength];
                    int i1 = decodeIndexA + 41;
                    decodeIndexB = i1 % 128;
                    int i2 = i1 % 2;
                    for (int i3 = 0; i3 < keyLength; i3++) {
                        char c = cArr[i3];
                        char mapped;
                        try {
                            Object[] objArr2 = {(int) c};
                            Object method = MethodCache.get(1124581029);
                            if (method == null) {
                                char c1 = (char) (View.MeasureSpec.getMode(0) + 9933);
                                int i4 = TextUtils.getCapsMode("", 0, 0) + 28;
                                int i5 = 967 - (android.os.Process.myPid() >> 22);
                                byte b1 = (byte) 1;
                                byte b2 = (byte) (b1 - 1);
                                method = MethodCache.load(c1, i4, i5, -686001854, false,
                                        extractLiteral(b1, b2, (byte) b2), new Class[]{int.class});
                            }
                            mapped = (Character) ((Method) method).invoke(null, objArr2);
                        } catch (Throwable e1) {
                            failure = e1;
                            break decode;
                        }
                        cArr2[i3] = mapped;
                    }
                    cArr = cArr2;
                }
                char keyValue = keyChar;
                char charValue;
                try {
                    Object[] objArr3 = {(int) keyValue};
                    Object method = MethodCache.get(1124581029);
                    if (method == null) {
                        char c = (char) (9933 - Color.blue(0));
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        int i1 = 29 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                        int i2 = 967 - TextUtils.getTrimmedLength("");
                        byte b1 = (byte) 1;
                        byte b2 = (byte) (b1 - 1);
                        method = MethodCache.load(c, i1, i2, -686001854, false, extractLiteral(b1, b2, (byte) b2),
                                new Class[]{int.class});
                    }
                    charValue = (Character) ((Method) method).invoke(null, objArr3);
                } catch (Throwable e1) {
                    failure = e1;
                    break decode;
                }
                char[] cArr4 = new char[i];
                int i2;
                if (i % 2 != 0) {
                    int i3 = decodeIndexB + 67;
                    decodeIndexA = i3 % 128;
                    if (i3 % 2 != 0) {
                        i2 = i + 12;
                        cArr4[i2] = (char) (charArray[i2] + b);
                    } else {
                        i2 = i - 1;
                        cArr4[i2] = (char) (charArray[i2] - b);
                    }
                } else {
                    i2 = i;
                }
                if (i2 > 1) {
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        if (index >= i2) {
                            break;
                        }
                        int i4 = decodeIndexB + 105;
                        int i5 = i4 % 128;
                        decodeIndexA = i5;
                        int i6 = i4 % 2;
                        char first = charArray[index];
                        state.firstChar = first;
                        char second = charArray[index + 1];
                        state.secondChar = second;
                        if (first == second) {
                            i5 += 5;
                            decodeIndexB = i5 % 128;
                            if (i5 % 2 == 0) {
                                cArr4[index] = (char) (first / b);
                                cArr4[index % 1] = (char) (second / b);
                            } else {
                                cArr4[index] = (char) (first - b);
                                index++;
                                cArr4[index] = (char) (second - b);
                            }
                        } else {
                            int column;
                            try {
                                Object[] objArr4 = new Object[13];
                                objArr4[12] = state;
                                objArr4[11] = (int) charValue;
                                objArr4[10] = state;
                                objArr4[9] = state;
                                objArr4[8] = (int) charValue;
                                objArr4[7] = state;
                                objArr4[6] = state;
                                objArr4[5] = (int) charValue;
                                objArr4[4] = state;
                                objArr4[3] = state;
                                objArr4[2] = (int) charValue;
                                objArr4[1] = state;
                                objArr4[0] = state;
                                Object method = MethodCache.get(-555558147);
                                if (method == null) {
                                    char c2 = (char) (32860 - TextUtils.indexOf("", '0'));
                                    int i7 = 28 - View.MeasureSpec.makeMeasureSpec(0, 0);
                                    int i8 = 2271 - Color.alpha(0);
                                    byte b1 = (byte) 0;
                                    byte b2 = (byte) b1;
                                    String name = extractLiteral(b1, b2, (byte) b2);
                                    Class[] types = new Class[13];
                                    types[0] = Object.class;
                                    types[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    types[2] = intType;
                                    types[3] = Object.class;
                                    types[4] = Object.class;
                                    types[5] = intType;
                                    types[6] = Object.class;
                                    types[7] = Object.class;
                                    types[8] = intType;
                                    types[9] = Object.class;
                                    types[10] = Object.class;
                                    types[11] = intType;
                                    types[12] = Object.class;
                                    method = MethodCache.load(c2, i7, i8, 1257837850, false, name, types);
                                }
                                column = (Integer) ((Method) method).invoke(null, objArr4);
                            } catch (Throwable e1) {
                                failure = e1;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            if (column == secondColumn) {
                                int i7 = decodeIndexB + 23;
                                decodeIndexA = i7 % 128;
                                int i8 = i7 % 2;
                                int position;
                                try {
                                    Object[] objArr5 = new Object[11];
                                    objArr5[10] = state;
                                    objArr5[9] = (int) charValue;
                                    objArr5[8] = state;
                                    objArr5[7] = (int) charValue;
                                    objArr5[6] = (int) charValue;
                                    objArr5[5] = state;
                                    objArr5[4] = state;
                                    objArr5[3] = (int) charValue;
                                    objArr5[2] = (int) charValue;
                                    objArr5[1] = state;
                                    objArr5[0] = state;
                                    Object method = MethodCache.get(-109309472);
                                    if (method == null) {
                                        char c2 = (char) (TextUtils.indexOf("", "", 0) + 45582);
                                        int i9 = 24 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                                        int i10 = 242 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                        Class[] types = new Class[11];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = intType;
                                        types[4] = Object.class;
                                        types[5] = Object.class;
                                        types[6] = intType;
                                        types[7] = intType;
                                        types[8] = Object.class;
                                        types[9] = intType;
                                        types[10] = Object.class;
                                        method = MethodCache.load(c2, i9, i10, 1835523591, false, "",
                                                types);
                                    }
                                    position = (Integer) ((Method) method).invoke(null, objArr5);
                                } catch (Throwable e1) {
                                    failure = e1;
                                    break decode;
                                }
                                int i9 = state.secondRow * charValue + state.secondColumn;
                                int pos = state.index;
                                cArr4[pos] = cArr[position];
                                cArr4[pos + 1] = cArr[i9];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                if (firstRow == secondRow) {
                                    int i7 = state.firstColumn = (state.firstColumn + charValue - 1)
                                            % charValue;
                                    int i8 = state.secondColumn = (secondColumn + charValue - 1)
                                            % charValue;
                                    int pos = state.index;
                                    cArr4[pos] = cArr[firstRow * charValue + i7];
                                    cArr4[pos + 1] = cArr[secondRow * charValue + i8];
                                } else {
                                    int i7 = secondRow * charValue + state.firstColumn;
                                    int pos = state.index;
                                    cArr4[pos] = cArr[firstRow * charValue + secondColumn];
                                    cArr4[pos + 1] = cArr[i7];
                                }
                            }
                        }
                        state.index += 2;
                    }
                }
                for (int i3 = 0; i3 < i; i3++) {
                    cArr4[i3] ^= 0x359a;
                }
                objArr[0] = new String(cArr4);
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Membangun string dari tabel byte
    private static String extractLiteral(int i, short s, short s2) {
        int i2 = 4 - s * 2;
        int length = 1 - s2 * 2;
        byte[] table = stringTable;
        int i3 = 100 - i;
        byte[] bArr = new byte[length];
        int i4;
        if (table == null) {
            i3 = i2 + -i3;
            i2++;
            i4 = 0;
        } else {
            i4 = 0;
        }
        while (true) {
            int i5 = i4 + 1;
            bArr[i4] = (byte) i3;
            if (i5 == length) {
                return new String(bArr, 0);
            }
            i3 += -table[i2];
            i2++;
            i4 = i5;
        }
    }

    public void clear() {
        byte[] bArr = this.data;
        if (bArr != null) {
            int i = stateB + 25;
            stateA = i % 128;
            if (i % 2 != 0) {
                Arrays.fill(bArr, (byte) 1);
            } else {
                Arrays.fill(bArr, (byte) 0);
            }
            int i1 = stateB + 47;
            stateA = i1 % 128;
            int i2 = i1 % 2;
        }
        this.cleared = true;
        int i = stateA + 79;
        stateB = i % 128;
        if (i % 2 == 0) {
            int i1 = 98 / 0;
        }
    }

    public BuildConfig(byte[] bArr) {
        this.data = (byte[]) bArr.clone();
    }

    public BuildConfig(String str, ChallengeResult challengeResult) {
        try {
            if ((Boolean) CryptoHelper.dispatch(new Object[]{str}, 1272694828, -1272694828,
                    (int) System.currentTimeMillis())) {
                this.data = getHelper().decrypt(str);
                return;
            }
            int i = Color.alpha(0) + 31;
            float maxVolume = AudioTrack.getMaxVolume();
            byte b = (byte) (112 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
            Object[] objArr = new Object[1];
            decodeString(i, b, "", objArr);
            String message = ((String) objArr[0]).intern();
            throw new SdkException(message, ErrorCode.DATA_DECRYPTION_FAILURE, challengeResult);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final String getText() {
        int i = stateB + 105;
        stateA = i % 128;
        int i1 = i % 2;
        Object[] args = new Object[2];
        CryptoHelper instance = (CryptoHelper) (args[0] = getHelper());
        args[1] = this.data;
        String str = (String) CryptoHelper.dispatch(args, 150687307, -150687306,
                System.identityHashCode(instance));
        int i2 = stateB + 79;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    public final JSONObject toJson() {
        try {
            JSONObject object = new JSONObject(new String(getBytes(), getHelper().getCharset()));
            int i = stateB + 99;
            stateA = i % 128;
            int i1 = i % 2;
            return object;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final byte[] getBytes() {
        int i = stateA + 73;
        stateB = i % 128;
        if (i % 2 == 0) {
            this.data.clone();
            throw null;
        }
        return (byte[]) this.data.clone();
    }

    private static CryptoHelper getHelper() {
        int i = stateA + 121;
        int i1 = i % 128;
        stateB = i1;
        CryptoHelper result;
        if (i % 2 == 0) {
            result = helper;
            int i2 = 73 / 0;
        } else {
            result = helper;
        }
        i1 += 101;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        return result;
    }

    static {
        initStringTable();
        decodeIndexA = 0;
        decodeIndexB = 1;
        stateA = 0;
        stateB = 1;
        initKeys();
        helper = CryptoHelper.getInstance();
        int i = stateB + 1;
        stateA = i % 128;
        int i1 = i % 2;
    }
}
