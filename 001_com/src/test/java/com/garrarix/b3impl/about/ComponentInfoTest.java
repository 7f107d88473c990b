package com.garrarix.b3impl.about;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ComponentInfoTest {

	private static final String[][] COMMANDS = {
			{ "com.calravio.soap.about.SOAPConnectorComponentInfo", "Connector for SOAP" },
			{ "com.garrarix.b3impl.about.AdapterComponentInfo", "Connector for Java" },
			{ "com.garrarix.b3impl.studio.about.StudioComponentInfo", "Studio" },
			{ "com.garrarix.jdbc.JDBCConnectorComponentInfo", "Connector for JDBC" },
			{ "com.selnedor.ow.BaanERP.BaanDBDriverAdapterComponentInfo", "Adapter for BaanERP DB Driver" },
			{ "com.garrarix.owimpl.b3.dotnet.DotNetServerComponentInfo", "Connector for .Net" },
			{ "com.garrarix.owimpl.xmlconnector.about.XmlConnectorComponentInfo", "Connector for XML" } };

	/**
	 * Runs the static main of the named class with System.out captured, and puts the old stream
	 * back in finally even when main throws.
	 */
	private static String run(String command, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			// The cast to Object passes args as the one String[] parameter. Without it, args would
			// be spread as varargs of invoke.
			Class.forName(command).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void eachCommandPrintsItsNameAndVersion() throws Exception {
		for (String[] command : COMMANDS) {
			for (String[] args : new String[][] { {}, { "A" } }) {
				String printed = run(command[0], args);
				assertTrue(printed, printed.startsWith(command[1] + "\n"));
				assertTrue(printed, printed.contains("Version          : 6.2"));
			}
			// An unknown option such as "x" must print the syntax line with the class name.
			assertTrue(run(command[0], "x").startsWith("Syntax: " + command[0] + " [A|B|c|d|g|h|P|V]"));
		}
	}
}
