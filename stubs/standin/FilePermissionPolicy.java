package standin;

import java.util.Map;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplementationInitialization;

/**
 * Stand-in for the phone's security policy, which grants a signed MIDlet file access: given to
 * MicroEmulator with --impl, it allows file read and write.
 */
public class FilePermissionPolicy implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}
