/*
 * Gives every subclass one shared static logger, looked up by a fixed name.
 */
package elink.mobile.im.file;

import elink.mobile.im.log.TaggedLogger;

public class FileBase {
	protected static TaggedLogger logger = TaggedLogger.getLogger("[====BaseFile====]");
	
}
