package elink.mobile.im.database;

/**
 * 空类，不具实体含义.
 */
public class EmptyPlaceholder
{
}
