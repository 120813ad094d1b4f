/*
 * Builds printer command byte sequences for 1D barcodes, PDF417 and QR codes, taking each
 * command's bytes from Builder.build for the named printer model. make1DBarCode writes alignment,
 * bar width, height and HRI position commands, then passes the data to one validator per
 * symbology. Each validator either appends the type command, a count byte and the data, or returns
 * false so that the whole result becomes null. makePDF417 and makeQRCode sum the lengths of the
 * commands they fetched, allocate a buffer of exactly that size and then fill it. The static
 * mIsOverFlow flag is shared by all callers: it records whether the last makeQRCode call cut its
 * data down to fit the requested version.
 */
package com.pelribex.printer;

import com.pelribex.printer.command.Builder;

import java.nio.ByteBuffer;

/**
 * バーコード（1D、PDF417、QRcode）を印刷するコマンドを生成する。
 */
public final class BarCodeManager {
    private final static String TAG = "BarCodeManager";

    /**
     * 自動でSizeを変更した場合、true
     */
    private static boolean mIsOverFlow = false;

    /**
     * 入力されたコードの種類のインデックス
     */
    private static final int INDEX_NUMERIC = 0;
    /**
     * These three indexes pick the innermost column of VALIDATION_TABLE, which makeQRCode reads as
     * [version - 1][errorCollectionLevel - 0x30][type]; the table has 40 version rows, each with 4
     * level rows of 3 entries.
     */
    private static final int INDEX_ALPAH_NUMERIC = 1;
    private static final int INDEX_BINARY = 2;

    /**
     * バージョン毎のバイト数が格納されたテーブル
     */
    private static final int[][][] VALIDATION_TABLE = {
            {{41,  25,  17},
            {34,  20,  14},
            {27,  16,  11},
            {17,  10,  7}},

            {{77,  47,  32},
            {63,  38,  26},
            {48,  29,  20},
            {34,  20,  14}},

            {{127, 77,  53},
            {101, 61,  42},
            {77,  47,  32},
            {58,  35,  24}},

            {{187, 114, 78},
            {149, 90,  62},
            {111, 67,  46},
            {82,  50,  34}},

            {{255, 154, 106},
            {202, 122, 84},
            {144, 87,  60},
            {106, 64,  44}},

            {{322, 195, 134},
            {255, 154, 106},
            {178, 108, 74},
            {139, 84,  58}},

            {{370, 224, 154},
            {293, 178, 122},
            {207, 125, 86},
            {154, 93,  64}},

            {{461, 279, 192},
            {365, 221, 152},
            {259, 157, 108},
            {202, 122, 84}},

            {{552, 335, 230},
            {432, 262, 180},
            {312, 189, 130},
            {235, 143, 98}},

            {{652, 395, 271},
            {513, 311, 213},
            {364, 221, 151},
            {288, 174, 119}},

            {{772, 468, 321},
            {604, 366, 251},
            {427, 259, 177},
            {331, 200, 137}},

            {{883, 535, 367},
            {691, 419, 287},
            {489, 296, 203},
            {374, 227, 155}},

            {{1022, 619, 425},
            {796, 483, 331},
            {580, 352, 241},
            {427, 259, 177}},

            {{1101, 667, 458},
            {871, 528, 362},
            {621, 376, 258},
            {468, 283, 194}},

            {{1250, 758, 520},
            {991, 600, 412},
            {703, 426, 292},
            {530, 321, 220}},

            {{1408, 854, 586},
            {1082, 656, 450},
            {775, 470, 322},
            {602, 365, 250}},

            {{1548, 938, 644},
            {1212, 734, 504},
            {876, 531, 364},
            {674, 408, 280}},

            {{1725, 1046, 718},
            {1346, 816, 560},
            {948, 574, 394},
            {746, 452, 310}},

            {{1903, 1153, 792},
            {1500, 909, 624},
            {1063, 644, 422},
            {813, 493, 338}},

            {{2061, 1249, 858},
            {1600, 970, 666},
            {1159, 702, 482},
            {919, 557, 382}},

            {{2232, 1352, 929},
            {1708, 1035, 771},
            {1224, 742, 509},
            {969, 587, 403}},

            {{2409, 1460, 1003},
            {1872, 1134, 779},
            {1358, 823, 565},
            {1056, 640, 439}},

            {{2620, 1588, 1091},
            {2059, 1248, 857},
            {1468, 890, 611},
            {1108, 672, 461}},

            {{2812, 1704, 1171},
            {2188, 1326, 911},
            {1588, 963, 661},
            {1228, 744, 511}},

            {{3057, 1853, 1273},
            {2395, 1451, 997},
            {1718, 1041, 715},
            {1286, 779, 535}},

            {{3283, 1990, 1367},
            {2544, 1542, 1059},
            {1804, 1094, 751},
            {1425, 864, 593}},

            {{3514, 2132, 1465},
            {2701, 1637, 1125},
            {1933, 1172, 805},
            {1501, 910, 625}},

            {{3669, 2223, 1528},
            {2857, 1732, 1190},
            {2085, 1263, 868},
            {1581, 958, 658}},

            {{3909, 2369, 1628},
            {3035, 1839, 1264},
            {2181, 1322, 908},
            {1677, 1016, 698}},

            {{4158, 2520, 1732},
            {3289, 1994, 1370},
            {2358, 1429, 982},
            {1782, 1080, 742}},

            {{4417, 2677, 1840},
            {3486, 2113, 1452},
            {2473, 1499, 1030},
            {1897, 1150, 790}},

            {{4686, 2840, 1952},
            {3693, 2238, 1538},
            {2670, 1618, 1112},
            {2022, 1226, 842}},

            {{4965, 3009, 2068},
            {3909, 2369, 1628},
            {2805, 1700, 1168},
            {2157, 1307, 898}},

            {{5253, 3183, 2188},
            {4134, 2506, 1722},
            {2949, 1787, 1228},
            {2301, 1394, 958}},

            {{5529, 3351, 2303},
            {4343, 2632, 1809},
            {3081, 1867, 1283},
            {2361, 1431, 983}},

            {{5836, 3537, 2431},
            {4588, 2780, 1911},
            {3244, 1966, 1351},
            {2524, 1530, 1051}},

            {{6153, 3729, 2563},
            {4775, 2894, 1989},
            {3417, 2071, 1423},
            {2625, 1591, 1093}},

            {{6479, 3927, 2699},
            {5039, 3054, 2099},
            {3599, 2181, 1499},
            {2735, 1658, 1139}},

            {{6743, 4087, 2809},
            {5313, 3220, 2213},
            {3791, 2298, 1579},
            {2927, 1774, 1219}},

            {{7089, 4296, 2953},
            {5596, 3391, 2331},
            {3993, 2420, 1663},
            {3057, 1852, 1273}}};

    /**
     * 印刷時の文字要素のAlignmentを設定するコマンドを格納する。
     * @param printer 機種名
     * @param buffer コマンドを格納するbuffer
     * @param alignment 0= 左揃え、1= 中央揃え、2= 右揃え
     */
    private static void setAlignment(String printer, ByteBuffer buffer, int alignment) {
        byte[] align;
        // Any alignment other than 1 or 2, including negative values, falls through to the left
        // alignment command.
        switch (alignment) {
            case 0:
            default:
                align = Builder.build(printer, "ALIGNMENT_LEFT");
                break;
            case 1:
                align = Builder.build(printer, "ALIGNMENT_CENTER");
                break;
            case 2:
                align = Builder.build(printer, "ALIGNMENT_RIGHT");
                break;
        }
        buffer.put(align);
    }

    /**
     * バーコードのサイズを変えるコマンドを格納する。
     * @param printer 機種名
     * @param buffer コマンドを格納するbuffer
     * @param width バーコード1バーの幅（1～6、範囲外は3）
     */
    private static void setWidth(String printer, ByteBuffer buffer, int width) {
        // 1バーの幅に指定できる範囲は1～6である。（範囲外は3で扱う）
        if(width < 1 || width > 6) width = 3;
        // The width goes out as a single raw byte after the command, so 0 or 7 are both sent as 3,
        // while 4 is sent unchanged.
        byte[] barCodeWidth = Builder.build(printer, "BAR_CODE_WIDTH");
        buffer.put(barCodeWidth);
        buffer.put((byte)width);
    }

    /**
     * バーコードの高さを変えるコマンドを格納する。
     * @param printer 機種名
     * @param buffer コマンドを格納するbuffer
     * @param height バーコード高さ（1～255、範囲外は162）
     */
    private static void setHeight(String printer, ByteBuffer buffer, int height) {
        // バーコードの高さに指定できる範囲は1～255（0xff）である。
        if(height < 1 || height > 255) height = 162;
        // An out-of-range height such as 0 or 300 is replaced by 162 before the byte cast, so the
        // cast never wraps a value above 255.
        byte[] barCodeHeight = Builder.build(printer, "BAR_CODE_HEIGHT");
        buffer.put(barCodeHeight);
        buffer.put((byte)height);
    }

    /**
     * 文字キャラクタを印字するポジションを変えるコマンドを格納する。
     * @param printer 機種名
     * @param buffer コマンドを格納するbuffer
     * @param position 0=文字を印字しない、1=コードの上に文字を印字する、
     *                 2=コードの下に文字を印字する、3=コードの上下に文字を印字する
     */
    private static void setCharacterPosition(String printer, ByteBuffer buffer, int position) {
        byte[] characterPosition;
        // Values outside 1 to 3 share the default branch with 0, so an unknown position prints no
        // HRI characters.
        switch (position) {
            case 0:
            default:
                characterPosition = Builder.build(printer, "HRI_CHARACTERS_NOT_PRINTED");
                break;
            case 1:
                characterPosition = Builder.build(printer, "HRI_CHARACTERS_ABOVE_BAR_CODE");
                break;
            case 2:
                characterPosition = Builder.build(printer, "HRI_CHARACTERS_BELOW_BAR_CODE");
                break;
            case 3:
                characterPosition = Builder.build(printer, "HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE");
                break;
        }
        buffer.put(characterPosition);
    }

    /**
     * UPC-Aバーコードを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode UPC-Aバーコード
     * @param buffer コマンドを格納するbuffer
     * @return UPC-Aバーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeUPCA(String printer, byte[] barCode, ByteBuffer buffer) {
        // UPC-Aは数字のみ、11桁か12桁。
        if(barCode.length < 11 || barCode.length > 12) {
            return false;
        }
        // Only ASCII '0' to '9' (0x30 to 0x39) pass; any other byte rejects the code before
        // anything is written to the buffer.
        for (byte b : barCode) {
            if (b < 0x30 || b > 0x39) {
                return false;
            }
        }
        // Each make method writes the same layout: the symbology command, one count byte, then the
        // data unchanged; a rejected code writes nothing here.
        byte[] code = Builder.build(printer, "BAR_CODE_UPC_A");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * UPC-Eバーコードを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode UPC-Eバーコード
     * @param buffer コマンドを格納するbuffer
     * @return UPC-Eバーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeUPCE(String printer, byte[] barCode, ByteBuffer buffer) {
        // UPC-Eは数字のみ、11桁か12桁、先頭は0。
        if(barCode.length < 11 || barCode.length > 12) {
            return false;
        }
        for(int i = 0; i < barCode.length; i++) {
            // The first byte must be '0', and the range check below still applies to it.
            if(i == 0) {
                if(barCode[i] != 0x30) {
                    return false;
                }
            }
            if (barCode[i] < 0x30 || barCode[i] > 0x39) {
                return false;
            }
        }
        byte[] code = Builder.build(printer, "BAR_CODE_UPC_E");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * EAN13バーコードを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode EAN13バーコード
     * @param buffer コマンドを格納するbuffer
     * @return EAN13バーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeEAN13(String printer, byte[] barCode, ByteBuffer buffer) {
        // JAN13は数字のみ、12桁か13桁。
        if(barCode.length < 12 || barCode.length > 13) {
            return false;
        }
        for (byte b : barCode) {
            if (b < 0x30 || b > 0x39) {
                return false;
            }
        }
        // Lengths are at most 13 here, so the count byte never needs more than one byte.
        byte[] code = Builder.build(printer, "BAR_CODE_EAN13");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * EAN8バーコードを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode EAN8バーコード
     * @param buffer コマンドを格納するbuffer
     * @return EAN8バーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeEAN8(String printer, byte[] barCode, ByteBuffer buffer) {
        // JAN8は数字のみ、7桁か8桁。
        if(barCode.length < 7 || barCode.length > 8) {
            return false;
        }
        for (byte b : barCode) {
            if (b < 0x30 || b > 0x39) {
                return false;
            }
        }
        // For example "4901234" (7 digits) passes, and "490123" (6 digits) is rejected above.
        byte[] code = Builder.build(printer, "BAR_CODE_EAN8");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * CODE39バーコードを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode CODE39バーコード
     * @param buffer コマンドを格納するbuffer
     * @return CODE39バーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeCODE39(String printer, byte[] barCode, ByteBuffer buffer) {
        // CODE39は大文字英数字（0~9,A～Z,-,.,$,/,+,%）スペースと開始停止符（*）である。
        if(barCode.length > 255) {
            return false;
        }
        // Accepted bytes are digits, upper-case A to Z, space and $ % * + - . / ; lower-case
        // letters are rejected.
        for (byte b : barCode) {
            if (!((b >= 0x30 && b <= 0x39) ||
                    (b >= 0x41 && b <= 0x5a) ||
                    b == 0x20 || b == 0x24 || b == 0x25 || b == 0x2a || b == 0x2b || b == 0x2d || b == 0x2e || b == 0x2f)) {
                return false;
            }
        }
        byte[] code = Builder.build(printer, "BAR_CODE_CODE39");
        buffer.put(code);
        // The count is cast to a byte, so 255 data bytes are sent as 0xFF; this is why lengths
        // above 255 are rejected above.
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * ITFバーコードを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode ITFバーコード
     * @param buffer コマンドを格納するbuffer
     * @return ITFバーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeITF(String printer, byte[] barCode, ByteBuffer buffer) {
        // Unlike the UPC, EAN and CODE39 methods, this one checks for a null buffer before
        // anything else.
        if(buffer == null) return false;
        // ITFは数字のみ、255桁以内、桁数は2の倍数。
        if(barCode.length > 255) {
            return false;
        }
        // An odd length such as "123" is rejected even when every byte is a digit.
        if(!(barCode.length % 2 == 0)) return false;
        for (byte b : barCode) {
            if (b < 0x30 || b > 0x39) {
                return false;
            }
        }
        byte[] code = Builder.build(printer, "BAR_CODE_ITF");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * CODABARを作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode CODABAR
     * @param buffer コマンドを格納するbuffer
     * @return CODABARバーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeCODABAR(String printer, byte[] barCode, ByteBuffer buffer) {
        // NW-7は始まりに大文字A,B,C,D、以後数字とA～D＋.-$:/+
        if(buffer == null) return false;
        if(barCode.length > 255) {
            return false;
        }
        // Index 0 must pass both the A to Z test and the general test below, so in practice the
        // first byte must be A, B, C or D.
        for(int i = 0; i < barCode.length; i++) {
            if(i == 0) {
                if(!(barCode[i] >= 0x41 && barCode[i] <= 0x5a)) return false;
            }
            if (!((barCode[i] >= 0x30 && barCode[i] <= 0x39) ||
                    barCode[i] == 0x24 || barCode[i] == 0x2b || barCode[i] == 0x2d || barCode[i] == 0x2e || barCode[i] == 0x2f || barCode[i] == 0x3a ||
                    (barCode[i] >= 0x41 && barCode[i] <= 0x44))) {
                return false;
            }
        }
        byte[] code = Builder.build(printer, "BAR_CODE_CODABAR");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * CODE93を作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode CODE93
     * @param buffer コマンドを格納するbuffer
     * @return CODE93バーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeCODE93(String printer, byte[] barCode, ByteBuffer buffer) {
        if(buffer == null) return false;
        if(barCode.length > 255) {
            return false;
        }
        // Java bytes are signed, so b < 0x00 catches every byte from 0x80 to 0xFF, and b > 0x7f
        // can never be true; only 7-bit ASCII passes.
        for (byte b : barCode) {
            if (b < 0x00 || b > 0x7f) {
                return false;
            }
        }
        byte[] code = Builder.build(printer, "BAR_CODE_CODE93");
        buffer.put(code);
        buffer.put((byte)barCode.length);
        buffer.put(barCode);

        return true;
    }

    /**
     * CODE128を作るコマンドを格納する。
     * @param printer 機種名
     * @param barCode CODE128
     * @param buffer コマンドを格納するbuffer
     * @return CODE128バーコードを作るコマンドが作成された場合、true
     */
    private static boolean makeBarCodeCODE128(String printer, byte[] barCode, ByteBuffer buffer) {
        if(buffer == null) return false;
        // At least two bytes are required, so a single-byte code is rejected.
        if(barCode.length < 2 || barCode.length > 255) {
            return false;
        }
        for (byte b : barCode) {
            if (b < 0x00 || b > 0x7f) {
                return false;
            }
        }
        byte[] code = Builder.build(printer, "BAR_CODE_CODE128");
        buffer.put(code);
        // コード種別が指定されていない場合CODE128 CODE Aを自動的に使う。
        if(barCode[0] != 0x7b) {
            // For "ABC" the method writes count 5, then '{' and 'A', then "ABC"; data that already
            // starts with '{' keeps its own count of 3 and is sent as is.
            buffer.put((byte)(barCode.length + 2));
            buffer.put((byte)0x7b);
            buffer.put((byte)0x41);
        } else {
            buffer.put((byte)barCode.length);
        }
        buffer.put(barCode);

        return true;
    }

    /**
     * 印字するバーコードを生成する。
     * @param printer 機種名
     * @param resource バーコードのもとになるデータ
     * @param type バーコード種類
     * @param alignment 0= 左揃え、1= 中央揃え、2= 右揃え
     * @param width バーコード１バーの幅（1～6）
     * @param height バーコード高さ（0x01～0xff）
     * @param charPosition HRIの文字を印刷する位置
     * @return バーコードを生成するコマンド
     */
    public static byte[] make1DBarCode(String printer, byte[] resource, int type, int alignment, int width, int height, int charPosition) {
        // The returned bytes are the settings commands followed by a single barcode command, or
        // null when the type is unknown or the data fails its validator.
        boolean isSuccess = false;

        // The flag is cleared because this method never truncates data; a later isOverFlow call
        // then reports false after a 1D barcode.
        mIsOverFlow = false;

        if(resource == null || resource.length == 0) return null;

        // CODE128の場合はコード種別指定コマンドが入るので、2Byte追加する。
        int length = resource.length;
        // 0x49 is CODE128, and the check on '{' must match makeBarCodeCODE128, which adds the same
        // two prefix bytes under the same condition.
        if(type == 0x49) {
            // 生成データの先頭バイトが'{'の場合はコード指定とみなす。
            if(resource[0] != 0x7b) {
                length += 2;
            }
        }

        // A fixed 16 bytes is budgeted for the four settings commands with their parameter bytes,
        // the symbology command and the count byte; ByteBuffer.put throws BufferOverflowException
        // if the commands need more. For CODE128 "ABC" the total is 3 + 2 + 16 = 21.
        length += 8 + 8;
        ByteBuffer buffer = ByteBuffer.allocate(length);

        // The settings are written before the barcode command so that they are already in effect
        // when the printer receives the code.
        setAlignment(printer, buffer, alignment);

        setWidth(printer, buffer,  width);

        setHeight(printer, buffer, height);

        setCharacterPosition(printer, buffer, charPosition);
        switch (type) {
            case 0x41:
                // UPC-A
                isSuccess = makeBarCodeUPCA(printer, resource, buffer);
                break;
            case 0x42:
                // UPC-E
                isSuccess = makeBarCodeUPCE(printer, resource, buffer);
                break;
            case 0x43:
                // EAN13
                isSuccess = makeBarCodeEAN13(printer, resource, buffer);
                break;
            case 0x44:
                // EAN8
                isSuccess = makeBarCodeEAN8(printer, resource, buffer);
                break;
            case 0x45:
                // CODE39
                isSuccess = makeBarCodeCODE39(printer, resource, buffer);
                break;
            case 0x46:
                // ITF
                isSuccess = makeBarCodeITF(printer, resource, buffer);
                break;
            case 0x47:
                // CODABAR
                isSuccess = makeBarCodeCODABAR(printer, resource, buffer);
                break;
            case 0x48:
                // CODE93
                isSuccess = makeBarCodeCODE93(printer, resource, buffer);
                break;
            case 0x49:
                // CODE128
                isSuccess = makeBarCodeCODE128(printer, resource, buffer);
                break;
            default:
                isSuccess = false;
                break;
        }

        // array() returns the whole backing array at its allocated size, so any budgeted bytes
        // that were not written stay zero at the end.
        return isSuccess ? buffer.array() : null;
    }

    /**
     * 機種がPDF417バーコードを対応しているか否か
     *
     * @param printer 機種名
     * @return 対応している場合、true
     */
    public static boolean PDF417IsSupported(String printer) {
        // Support is decided only by whether Builder has a PDF417_PRINT command for this model.
        byte[] command = Builder.build(printer, "PDF417_PRINT");
        return command != null;
    }

    /**
     * PDF417バーコードを生成する。
     * @param printer 機種名
     * @param resource コード内容
     * @param width モジュールの幅（2～3、範囲外は3）
     * @param height モジュールの高さ（2～8、範囲外は3）
     * @return PDF417バーコードを生成するコマンド
     */
    public static byte[] makePDF417(String printer, byte[] resource, int width, int height) {
        // Empty or null data returns null before any command is fetched.
        if(resource == null || resource.length == 0) return null;
        // 幅・高さが範囲外の場合は既定値を設定する。
        if(width < 2 || width > 3) {
            // A width of 1 or 4 both become 3.
            width = 3;
        }
        if(height < 2 || height > 8) {
            // A height of 1 or 9 both become 3, not a value inside the 2 to 8 range.
            height = 3;
        }

        // PDF417印刷に必要なコマンドがない場合はnull
        byte[] printCommand = Builder.build(printer, "PDF417_PRINT");
        // Missing print support ends the build here, so the other commands are fetched only for
        // models that can print PDF417.
        if(printCommand == null) return null;
        byte[] columnCommand = Builder.build(printer, "PDF417_COLUMN_NUMBER_AUTO");
        byte[] rowCommand = Builder.build(printer, "PDF417_ROW_NUMBER_AUTO");
        byte[] widthCommand = Builder.build(printer, "PDF417_WIDTH");
        byte[] heightCommand = Builder.build(printer, "PDF417_HEIGHT");
        byte[] storeCommand = Builder.build(printer, "PDF417_STORE");
        byte[] storeParameterCommand = Builder.build(printer, "PDF417_STORE_PARAMETER");
        // バッファーサイズを求める。
        int size = 0;
        // Each command adds its own length, plus one byte for a following parameter (width,
        // height) or two for the store length.
        if(columnCommand != null) {
            size += columnCommand.length;
        }
        if(rowCommand != null) {
            size += rowCommand.length;
        }
        if(widthCommand != null) {
            size += widthCommand.length + 1;
        }
        if(heightCommand != null) {
            size += heightCommand.length + 1;
        }
        if(storeCommand != null) {
            size += storeCommand.length + 2;
        }
        if(storeParameterCommand != null) {
            size += storeParameterCommand.length;
        }

        if(printCommand != null) {
            size += printCommand.length;
        }

        size += resource.length;

        ByteBuffer buffer = ByteBuffer.allocate(size);

        // データを格納する。
        buffer.put(columnCommand);
        // The write order is fixed: columns, rows, width, height, the store command with its two
        // length bytes, the store parameter and data, and finally print.
        buffer.put(rowCommand);
        buffer.put(widthCommand);
        buffer.put((byte)width);
        buffer.put(heightCommand);
        buffer.put((byte)height);
        buffer.put(storeCommand);
        // The stored length is the data length plus 3, low byte first; for 300 data bytes that is
        // 303, sent as 47 then 1.
        buffer.put((byte) ((resource.length + 3) % 256));
        buffer.put((byte) ((resource.length + 3) / 256));
        buffer.put(storeParameterCommand);
        buffer.put(resource);
        // Print comes last so that the printer already holds the stored data when it is told to
        // print.
        buffer.put(printCommand);

        return buffer.array();
    }

    /**
     * 機種がQRcodeを対応しているか否か
     *
     * @param printer 機種名
     * @return 対応している場合、true
     */
    public static boolean QRCodeIsSupported(String printer) {
        // As with PDF417, support depends only on whether a QR_CODE_PRINT command exists for the
        // model.
        byte[] command = Builder.build(printer, "QR_CODE_PRINT");
        return command != null;
    }

    /**
     * QRcodeを生成する。
     * @param printer 機種名
     * @param resource コード内容
     * @param model モデル（0x31= モデル1、0x32= モデル2）
     * @param sizeIndex 拡大縮小率
     * @param errorCollectionLevel 誤り修正レベル（0x30～0x33）
     * @param version バージョン（0以下は指定しない、最大40）
     * @return QRcodeを生成するコマンド
     */
    public static byte[] makeQRCode(String printer, byte[] resource, int model, int sizeIndex, int errorCollectionLevel, int version) {
        // data starts as the caller's array and is replaced only when a fixed version forces it to
        // be truncated.
        byte[] data = resource;
        // The flag is reset at the start, so it describes only this call, including calls that
        // return null early.
        mIsOverFlow = false;

        // データが存在しない場合、または作成不可の場合、nullを返す。
        if(data == null || data.length == 0) return null;
        // Invalid model, error-level or version values return null instead of falling back to a
        // default.
        if(!(model == 0x31 || model == 0x32)) return null;
        if(errorCollectionLevel < 0x30 || errorCollectionLevel > 0x33) return null;
        if(version > 40) return null;
        // sizeIndex values from 1 to 8 are kept; 0, negatives and 9 or more become 3.
        if(sizeIndex <= 0 || sizeIndex >= 9) {
            sizeIndex = 3;
        }

        byte[] printCommand = Builder.build(printer, "QR_CODE_PRINT");
        // QRcode印刷に必要なコマンドがない場合はnull
        if(printCommand == null) return null;
        byte[] sizeCommand = Builder.build(printer, "QR_CODE_SIZE");
        byte[] collectionLevelCommand = Builder.build(printer, "QR_CODE_ERROR_CORRECTION_LEVEL");
        byte[] storeCommand = Builder.build(printer, "QR_CODE_STORE");
        byte[] storeParameterCommand = Builder.build(printer, "QR_CODE_STORE_PARAMETER");
        byte[] versionCommand = Builder.build(printer, "QR_CODE_VERSION");
        // バッファーサイズの取得
        int size = 0;
        // A fixed 9 bytes is added on both branches, and the size command adds its length plus its
        // parameter byte when present.
        if(sizeCommand != null) {
            size += sizeCommand.length + 1;

            size += 9;
        } else {
            size += 9;
        }

        if(collectionLevelCommand != null) {
            size += collectionLevelCommand.length + 1;
        }
        if(storeCommand != null) {
            size += storeCommand.length + 2;
        }
        if(storeParameterCommand != null) {
            size += storeParameterCommand.length;
        }
        size += printCommand.length;

        size += data.length;

        // A version of 0 or below adds no version command and skips the capacity check, so the
        // data is stored untruncated.
        if(version != 0) {
            if (version > 0) {
                int arrayVersion	= version - 1;
                // arrayLevel runs from 0 to 3 because the level was already limited to 0x30 to
                // 0x33 above.
                int arrayLevel		= errorCollectionLevel - 0x30;

                // The class only moves toward wider encodings: digits keep it numeric, and
                // upper-case letters, space and $ % * + - . / : make it alphanumeric. Any other
                // byte, lower-case letters included, makes it binary and ends the scan, because
                // nothing can widen it further.
                int type = INDEX_NUMERIC;
                for (int i = 0; i < data.length; i++) {
                    if (((data[i] & 0xff) >= 0x41 && (data[i] & 0xff) <= 0x5a) ||
                            (data[i] & 0xff) == 0x20 || (data[i] & 0xff) == 0x24 || (data[i] & 0xff) == 0x25 || (data[i] & 0xff) == 0x2a ||
                            (data[i] & 0xff) == 0x2b || (data[i] & 0xff) == 0x2d || (data[i] & 0xff) == 0x2e || (data[i] & 0xff) == 0x2f ||
                            (data[i] & 0xff) == 0x3a) {
                        type = INDEX_ALPAH_NUMERIC;
                    } else {
                        if((data[i] & 0xff) >= 0x30 && (data[i] & 0xff) <= 0x39) {
                            // 数字の場合は種類を変えない
                        } else {
                            type = INDEX_BINARY;
                            break;
                        }
                    }
                }

                // For "HELLO" at version 1 and level 0x30, type is alphanumeric and the limit is
                // VALIDATION_TABLE[0][0][1] = 25, so the 5 bytes fit. Thirty lower-case bytes at
                // version 1 and level 0x31 are binary with a limit of 14, so they overflow.
                int codeLength	= VALIDATION_TABLE[arrayVersion][arrayLevel][type];
                mIsOverFlow	= data.length > codeLength ? true : false;

                if (mIsOverFlow) {
                    // バージョンに収まる長さにデータを切り詰め、サイズを求め直す。
                    byte[] temp	= new byte[codeLength];
                    // Only the first codeLength bytes are kept and the rest are dropped; in the
                    // example above, 14 of the 30 bytes remain.
                    System.arraycopy(resource, 0, temp, 0, codeLength);
                    data	= temp;


                    // The size is rebuilt from zero, with the version command first, because the
                    // earlier total still counts the untruncated data length.
                    size = versionCommand != null ? versionCommand.length + 1 : 0;

                    size += 9;
                    if (sizeCommand != null) {
                        size += sizeCommand.length + 1;
                    }
                    if (collectionLevelCommand != null) {
                        size += collectionLevelCommand.length + 1;
                    }
                    if (storeCommand != null) {
                        size += storeCommand.length + 2;
                    }
                    if (storeParameterCommand != null) {
                        size += storeParameterCommand.length;
                    }
                    size += printCommand != null ? printCommand.length : 0;
                    size += data.length;
                } else {
                    // When the data fits, only the version command and its byte are added to the
                    // total already computed.
                    size += versionCommand.length + 1;
                }
            }
        }


        ByteBuffer buffer = ByteBuffer.allocate(size);
        // This matches the sizing above: the version command is written only when a positive
        // version was counted.
        if (version > 0) {
            // バージョン（自動認識の場合は指定しない）
            buffer.put(versionCommand);
            buffer.put((byte)version);
        }

        // Model 0x31 uses the model 1 command and 0x32 the model 2 command; no other value reaches
        // this point.
        byte[] bytes = (0x31 == model ? Builder.build(printer, "QR_CODE_MODEL1") : Builder.build(printer, "QR_CODE_MODEL2"));
        buffer.put(bytes);

        // サイズ（拡大・縮小率）
        buffer.put(sizeCommand);
        buffer.put((byte)sizeIndex);

        // 誤り訂正レベル
        buffer.put(collectionLevelCommand);
        buffer.put((byte)errorCollectionLevel);

        // コード内容
        buffer.put(storeCommand);
        // The length bytes use data, not resource, so after truncation they describe the shortened
        // data; 14 bytes are sent as 17 then 0.
        buffer.put((byte) ((data.length + 3) % 256));
        buffer.put((byte) ((data.length + 3) / 256));
        buffer.put(storeParameterCommand);
        buffer.put(data);
        buffer.put(printCommand);

        return buffer.array();
    }

    /**
     * 自動でSizeを変更した場合、true
     *
     * @return 自動でSizeを変更した場合、true
     */
    public static boolean isOverFlow() {
        // This returns true only if the most recent makeQRCode call truncated its data; any
        // make1DBarCode or makeQRCode call clears the flag for all callers.
        return mIsOverFlow;
    }

}
