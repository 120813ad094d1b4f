/*
 * Holds named byte constants for ASCII control characters, punctuation, digits and letters, plus
 * three mode values; it has no behavior. Every value is at most 0x7F, so each fits a signed byte
 * without a cast.
 */
package it.brasabex.library.display.command;

public class ASCII {

    /**
     * Control codes keep their standard ASCII values. For example, BS, HT, LF, HOM and CR match
     * the single-byte cursor moves in CD5220.
     */
    public final static byte SOH  = 0x01;
    public final static byte STX  = 0x02;
    public final static byte ETX  = 0x03;   //문자 전송 완료
    public final static byte EOT  = 0x04;   //문자 전송 완료, 데이터 링크 끊어 줄 때 링크 결속
    public final static byte ACK  = 0x06;  // Acknowledgment = Positive Response
    public final static byte BS   = 0x08;
    public final static byte HT   = 0x09;
    public final static byte LF   = 0x0A; // 0x0A = ENTER Code
    public final static byte HOM  = 0x0B;
    public final static byte CLR  = 0x0C;    // 커서 위치 포함, CLEAR
    public final static byte CR   = 0x0D; // 커서 위치 포함,  0x0D = ENTER Code
    public final static byte SLE1 = 0x0E;
    public final static byte SLE2 = 0x0F;
    public final static byte DC0  = 0x10;
    public final static byte DC1  = 0x11;
    public final static byte DC2  = 0x12;
    public final static byte DC3  = 0x13;
    public final static byte DC4  = 0x14;
    public final static byte NAK  = 0x15;  // Negative Acknowledgment = Negative Response
    public final static byte SYN  = 0x16;
    public final static byte ETB  = 0x17;
    public final static byte CAN  = 0x18;
    public final static byte EM   = 0x21;
    public final static byte ESC  = 0x1B;
    public final static byte US   = 0x1F;

    /**
     * These reuse 0x01 to 0x03, the values of SOH, STX and ETX, so a byte comparison can't tell
     * them apart.
     */
    public final static byte MD1   = 0x01;  // main
    public final static byte MD2   = 0x02;  // Full XYM
    public final static byte MD3   = 0x03;  // Serial

    public final static byte SHARP   = 0x23;   // #
    public final static byte DALL    = 0x24;   // $
    public final static byte PERC    = 0x25;   // %
    public final static byte ASTR    = 0x2A;   // *

    public final static byte COLON   = 0x3A;   // Colon(:)
    public final static byte EQUAL   = 0x3D;   // Equal sign(=)
    public final static byte AT      = 0x40;   // 아트 심볼
    public final static byte CIRCU   = 0x5E;   // ^(Circumflex, 서컴플렉스)
    public final static byte UN_SC   = 0x5F;   // Under score

    /**
     * This is the byte that follows 0x1b in the three-byte cursor sequences of CD5220 and EMAX.
     */
    public final static byte L_BRK   = 0x5B;

    /**
     * Digits are consecutive, so CH_0 + n gives digit n; CH_0 + 5 is 0x35, equal to CH_5.
     */
    public final static byte CH_0    = 0x30;
    public final static byte CH_1    = 0x31;
    public final static byte CH_2    = 0x32;
    public final static byte CH_3    = 0x33;
    public final static byte CH_4    = 0x34;
    public final static byte CH_5    = 0x35;
    public final static byte CH_6    = 0x36;
    public final static byte CH_7    = 0x37;
    public final static byte CH_8    = 0x38;
    public final static byte CH_9    = 0x39;

    public final static byte A       = 0x41;
    public final static byte B       = 0x42;
    public final static byte C       = 0x43;
    public final static byte D       = 0x44;
    public final static byte E       = 0x45;
    public final static byte F       = 0x46;
    public final static byte G       = 0x47;
    public final static byte H       = 0x48;
    public final static byte I       = 0x49;
    public final static byte J       = 0x4A;
    public final static byte K       = 0x4B;
    public final static byte L       = 0x4C;
    public final static byte N       = 0x4E;
    public final static byte P       = 0x50;
    public final static byte Q       = 0x51;
    public final static byte R       = 0x52;
    public final static byte S       = 0x53;
    public final static byte T       = 0x54;
    public final static byte U       = 0x55;
    public final static byte W       = 0x57;
    public final static byte X       = 0x58;

    /**
     * Each lower-case code is its upper-case counterpart plus 0x20, so a is 0x41 + 0x20 = 0x61.
     */
    public final static byte a = 0x61;
    public final static byte f = 0x66;
    public final static byte i = 0x69;
    public final static byte l = 0x6C;
    public final static byte p = 0x70;
    public final static byte r = 0x72;
    public final static byte t = 0x74;
    public final static byte u = 0x75;
    public final static byte d = 0x64;
}
