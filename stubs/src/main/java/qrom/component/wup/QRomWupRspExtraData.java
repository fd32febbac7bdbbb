/*
 * Stand-in for the maker's WUP transport (qrom.component.wup): extra data of a reply, opaque to its callers.
 */
package qrom.component.wup;

public class QRomWupRspExtraData {
}
