/*
 * Creates one SBMessage for the given packet id and returns that same instance from every
 * getSBMessage call.
 */
package cn.ixvanor.guangyubox.message;

/**
 * 组包用：持有一个SBMessage，每次取到的都是同一个，依次push后buildBinary
 */
public class Editor {

	private SBMessage message;

	public Editor(int packetId) {
		message = SBMessage.create(packetId);
	}

	public SBMessage getSBMessage() {
		return message;
	}
}
