/*
 * Stand-in for the SmartFox 2X client API: connection settings. The in-process server stand-in
 * needs none of them, so they are only kept.
 */
package sfs2x.client.util;

public class ConfigData {

    private String host, udpHost, zone;
    private int port, httpPort, udpPort;
    private boolean debug, useBBox;

    public void setHost(String host) { this.host = host; }

    public void setPort(int port) { this.port = port; }

    public void setHttpPort(int httpPort) { this.httpPort = httpPort; }

    public void setUdpHost(String udpHost) { this.udpHost = udpHost; }

    public void setUdpPort(int udpPort) { this.udpPort = udpPort; }

    public void setZone(String zone) { this.zone = zone; }

    public void setDebug(boolean debug) { this.debug = debug; }

    public void setUseBBox(boolean useBBox) { this.useBBox = useBBox; }

    @Override
    public String toString() {
        return zone + "@" + host + ":" + port;
    }
}
