package serial;

/**
 * Stand-in for the port description of the serial port SDK (package serial).
 */
public class PortInfo {
    public String port;
    public String description;
    public String hardwareId;
}
