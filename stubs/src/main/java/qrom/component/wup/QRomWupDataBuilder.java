/*
 * Stand-in for the maker's WUP transport (qrom.component.wup): builds a request packet.
 */
package qrom.component.wup;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceStruct;

public class QRomWupDataBuilder {

    public static UniPacket createReqUnipackage(String servantName, String funcName, String argName, JceStruct arg) {
        UniPacket packet = new UniPacket();
        packet.setServantName(servantName);
        packet.setFuncName(funcName);
        packet.put(argName, arg);
        return packet;
    }
}
