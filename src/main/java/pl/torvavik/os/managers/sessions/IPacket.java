/*
 * Describes a packet that has an integer id and a validity check, plus a validated flag that is
 * set through validated(boolean) and read back by isValidated(). PacketCode gathers the numeric
 * codes a packet may carry, and PacketType marks ints that hold one of them.
 */
package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

@Keep
public interface IPacket {


	/**
	 * PacketCode Annotation
	 */
	@interface PacketCode {

		int PACKET_CODE_0 = 0;

		int PACKET_CODE_22 = 22;

		int PACKET_CODE_23 = 23;

		int PACKET_CODE_99 = 99;

		int PACKET_CODE_100 = 100;

		int PACKET_CODE_101 = 101;

		int PACKET_CODE_102 = 102;

		int PACKET_CODE_103 = 103;

		int PACKET_CODE_200 = 200;

		int PACKET_CODE_310 = 310;

		int PACKET_CODE_311 = 311;

		int PACKET_CODE_320 = 320;

		int PACKET_CODE_330 = 330;

		int PACKET_CODE_340 = 340;

		int PACKET_CODE_500 = 500;

		int PACKET_CODE_610 = 610;

		int PACKET_CODE_620 = 620;
	}


	/**
	 * Marks an int that holds one of the {@link PacketCode} values.
	 */
	@interface PacketType {
	}

	int getId();

	boolean isValid();

	boolean isValidated();

	void validated(boolean flag);
}
