/*
 * Builds a randomized security command byte sequence for a printer. getSecurityCode draws two
 * bounded random values with getRandom and derives a remainder from them. That remainder picks how
 * many SECURITY_DATA bytes go before one of five fixed command arrays and how many go after it.
 * The two random values are also written into the output bytes. The static arrays are only read,
 * and a new Random is created on each draw, so calls share no changing state.
 */
package com.pelribex.printer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {

	/*정상 명령어 */
	private static final byte[] SECURITY_COMMAND1 = {0x1B, 0x1D};
	private static final byte[] SECURITY_COMMAND2 = {0x1C, 0x7A};
	
	/* 장난 명령어 */		
	private static byte[] PRINTMODE_COMMAND = {0x1B, 0x21, 0x10};
	private static byte[] JUSTIFICATION_COMMAND = {0x1B, 0x61, 0x02};
	private static byte[] CHARACTERSIZE_COMMAND = {0x1D, 0x21, 0x10};
	private static byte[] CUTTING_COMMAND = {0x1D, 0x56, 0x42};
	private static byte[] NVDOWNLOAD_COMMAND = {0x1C, 0x71, 0x01};
	
	private static byte[] SECURITY_DATA = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	
    /**
     * Returns min plus a draw in [0, 32766] reduced modulo (max - min + 1); for (0, 300) the
     * result lies in 0..300.
     */
    private static int getRandom(final int min, final int max) {
		Random rnd = new Random();
		int rnd_num;
		
		rnd_num = rnd.nextInt(32767);
		if (rnd_num < 0) {
			rnd_num = -rnd_num;
		}
		rnd_num %= (max - min + 1);
		rnd_num += min;
		
		return rnd_num;
	}
    
    public static byte[] getSecurityCode() {
		int rnd_num1;
		int rnd_num2 = 0;
		int a, b, c, d, jamCommand;
		ByteBuffer fake_cmd_buf = ByteBuffer.allocate(128);
		byte[] returnCmd = null;
		
		// Retries until the value is in 81..99, so it always fits in one unsigned byte below.
		do {	
			rnd_num1 = getRandom(0, 300) % 100;
		} while ((rnd_num1 < 81) || (rnd_num1 >= 100));
		// pick a new divisor until the remainder is non-zero
		do {
			do {	
				rnd_num2 = getRandom(0, 300) % 30;
			} while ((rnd_num2 <= 0) || (rnd_num2 >= 30));
			
			// rnd_num2 is in 1..29, so a is in 1..28. That gives c = a % 5 in 0..4 and d = b + c
			// at most 8, which makes d become 20 - d, between 12 and 19.
			a = rnd_num1 % rnd_num2 ;
		} while (a == 0);

		b = a / 5;
		c = a % 5;
		d = b + c;
		d = (d >= 10) ? d : 20-d ;

		fake_cmd_buf.put(SECURITY_COMMAND1);
		fake_cmd_buf.put((byte) (rnd_num1 & 0xFF));
		fake_cmd_buf.put(SECURITY_COMMAND2);
		fake_cmd_buf.put((byte) (rnd_num2 & 0xFF));
		// The output is 6 fixed bytes, then c + 2 data bytes, a 3-byte command, and d - c - 5 data
		// bytes, for 6 + d bytes in total. Example: rnd_num1 87 and rnd_num2 10 give a 7, b 1, c 2
		// and d 17, so 4 data bytes, CHARACTERSIZE_COMMAND, then 10 data bytes: 23 bytes.
		fake_cmd_buf.put(SECURITY_DATA, 0, c + 2);
		jamCommand = c;
		switch (jamCommand) {
			case 0:
				fake_cmd_buf.put(PRINTMODE_COMMAND);
				break;
			case 1:
				fake_cmd_buf.put(JUSTIFICATION_COMMAND);
				break;
			case 2:
				fake_cmd_buf.put(CHARACTERSIZE_COMMAND);
				break;
			case 3:
				fake_cmd_buf.put(CUTTING_COMMAND);
				break;	
			case 4:
				fake_cmd_buf.put(NVDOWNLOAD_COMMAND);
				break;
			default:
				fake_cmd_buf.put(PRINTMODE_COMMAND);
				break;	
			}

		fake_cmd_buf.put(SECURITY_DATA, c + 2, d - c - 5);

		// Copies only the written prefix of the 128-byte buffer so the caller gets an exact-length
		// array.
		int cmdLength = fake_cmd_buf.position();
		fake_cmd_buf.position(0);
		returnCmd = new byte[cmdLength];
		fake_cmd_buf.get(returnCmd, 0, cmdLength);
		
		return returnCmd;
    }
}
