/*
 * Runs commands of ExecutorIntegrationModuleCommandLine.main end to end against a
 * PrescriptionServer on a free loopback port, and checks what they print. Before each test, a
 * temporary folder is filled with two prescriptions for patient 900, two notifications and one
 * session file per executor. The server is then started over that folder, and the config and
 * session properties are pointed at files in it. The server loads its data only when it starts, so
 * tests that add files call restart. System.out is replaced once by a shared buffer, which run
 * clears before each command.
 */
package be.gartania.connector.recipe.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.recipe.services.PrescriptionServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job through the command line's main, against the server stand-in on a free port with a data
 * folder written here.
 */
public class ExecutorIntegrationModuleCommandLineTest
{
	/**
	 * Shared by all tests; it captures what main prints and also whatever the server logs to
	 * System.out during the same run.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	static
	{
		System.setOut(new PrintStream(OUT, true));
	}

	private File data;

	private HttpServer server;

	@Before
	public void start() throws Exception
	{
		data = Files.createTempDirectory("data").toFile();
		// BEPP01 is reserved by executor 71 and allows feedback; BEPP02 sets no feedback flag, so
		// feedback on it is refused.
		write("BEPP01.properties", "patient=900\nprescriber=100\ncreated=2026-12-01\nexpires=2027-03-01\nfeedbackAllowed=true\nreservedBy=71\ncontent=clear one");
		write("BEPP02.properties", "patient=900\nprescriber=200\ncreated=2026-12-02\ncontent=clear two");
		// Only a.notification is addressed to executor 71, the session used by default.
		write("a.notification", "executor=71\nsentBy=100\nsentDate=2026-12-03\ncontent=call me");
		write("b.notification", "executor=72\nsentBy=200\nsentDate=2026-12-01\ncontent=not yours");
		for (String id : new String[] {"71", "72"})
			write(id + ".xml", "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"executor.id\">" + id + "</entry></properties>");
		restart();
	}

	/**
	 * Each start may pick a different free port, so config is rewritten with the new port every
	 * time.
	 */
	private void restart() throws Exception
	{
		stop();
		server = PrescriptionServer.start(data, 0);
		String url = "http://localhost:" + server.getAddress().getPort();
		write("config", "endpoint.executor=" + url + "/executor/\nendpoint.executor.dev=" + url + "/dev/executor/");
		System.setProperty("config", data + "/config");
		// Sessions default to executor 71; tests switch executors by pointing this property at
		// another session file.
		System.setProperty("session", data + "/71.xml");
	}

	@After
	public void stop()
	{
		// Clearing dev keeps a dev-module test from affecting later tests; since restart calls
		// this too, dev must be set after any restart.
		System.clearProperty("dev");
		if (server != null)
			server.stop(0);
	}

	private void write(String name, String text) throws Exception
	{
		Files.write(new File(data, name).toPath(), text.getBytes());
	}

	/**
	 * main runs in this JVM, so the system properties set here reach it, and any exception it
	 * throws propagates to the test.
	 */
	private static String run(String... args) throws Exception
	{
		OUT.reset();
		ExecutorIntegrationModuleCommandLine.main(args);
		return OUT.toString();
	}

	private static void assertStatus(String rid, String status) throws Exception
	{
		// Matches the whole line "RID : status" plus its newline, e.g. "BEPP01 : Delivered\n".
		assertTrue(run("getPrescriptionStatus", rid).contains(rid + " : " + status + "\n"));
	}

	@Test
	public void usage() throws Exception
	{
		String usage = run();
		assertTrue(usage.startsWith("Usage :"));
		// With too few arguments, main prints the error line followed by the same usage text it
		// prints with none.
		assertEquals("ERROR : Invalid number of arguments\n" + usage, run("markAsDelivered"));
	}

	@Test
	public void getPrescriptionDecryptsAndTakesInProcess() throws Exception
	{
		String printed = run("getPrescription", "BEPP01");
		assertTrue(printed.contains("Patient :900\nFeedback Allowed :true\nKey :"));
		assertTrue(printed.contains("Clear Content :\nclear one\n"));
		// Reading a NotDelivered prescription moves it to InProcess, held by the caller.
		assertStatus("BEPP01", "InProcess");
	}

	@Test
	public void getPrescriptionV4PrintsTheExpirationDate() throws Exception
	{
		// BEPP01's expires value is expected back day first with dashes; it sets no insurability,
		// so null is printed.
		assertTrue(run("getPrescription", "BEPP01", "V4").contains("clear one\nInsurability :\nnull\nExpiration date :\n01-03-2027\n"));
	}

	@Test
	public void devModuleCallsTheDevEndpoint() throws Exception
	{
		System.setProperty("dev", "true");
		// The dev endpoint contains /dev/executor/; the match finds that path in the server's log
		// line, which goes to the same captured output.
		assertTrue(run("getPrescription", "BEPP02").contains("/dev/executor/getPrescription"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownRidIsRefused() throws Exception
	{
		// BEPP99 has no data file, so the server's IllegalArgumentException is rethrown through
		// main.
		run("getPrescription", "BEPP99");
	}

	@Test(expected = SecurityException.class)
	public void noSessionIsRefused() throws Exception
	{
		// executor.id is cleared too, because an earlier session load leaves it in the system
		// properties; without it, no Executor header is sent.
		System.clearProperty("session");
		System.clearProperty("executor.id");
		run("getPrescriptionStatus", "BEPP01");
	}

	@Test
	public void markAndRevokeSetTheStatus() throws Exception
	{
		// Each mark overwrites the status whatever it was, so this sequence can go from Archived
		// back to NotDelivered.
		run("markAsDelivered", "BEPP01");
		assertStatus("BEPP01", "Delivered");
		run("markAsArchived", "BEPP01");
		assertStatus("BEPP01", "Archived");
		run("markAsUndelivered", "BEPP01");
		assertStatus("BEPP01", "NotDelivered");
		run("revokePrescription", "BEPP01", "wrong_dose");
		assertStatus("BEPP01", "Revoked");
	}

	@Test
	public void fileRunPrintsAndDeliversEachRid() throws Exception
	{
		write("rids", "BEPP01\nBEPP02\n");
		// The file lists one RID per line; with V1, each prescription's clear content is printed
		// and the prescription is then marked delivered.
		assertTrue(run("getPrescriptionsAndMarkAsDelivered", data + "/rids", "V1").contains("clear two\n"));
		assertStatus("BEPP01", "Delivered");
		assertStatus("BEPP02", "Delivered");
	}

	@Test
	public void fileRunStopsAtAnUnknownRid() throws Exception
	{
		// BEPP99 is unknown, so the run must fail there, after BEPP01 has been delivered and
		// before BEPP02 is reached.
		write("rids", "BEPP01\nBEPP99\nBEPP02\n");
		try
		{
			run("getPrescriptionsAndMarkAsDelivered", data + "/rids", "V1");
		}
		catch (IllegalArgumentException e)
		{
			assertStatus("BEPP01", "Delivered");
			assertStatus("BEPP02", "NotDelivered");
			return;
		}
		throw new AssertionError("no refusal");
	}

	@Test
	public void openListHoldsTheNotDelivered() throws Exception
	{
		run("markAsDelivered", "BEPP02");
		// BEPP02 is delivered first, so page 1 of open prescriptions for 900 lists only BEPP01.
		assertTrue(run("getOpenPrescriptionList", "900", "1").contains("900\nPrescription: rid : BEPP01 ExpirationDate : 01-03-2027 : Prescriber: 100 Status: NotDelivered\nListOpen"));
	}

	@Test
	public void historyPagesFromOne() throws Exception
	{
		run("markAsArchived", "BEPP02");
		// History covers every status, in RID order; page 2 is empty, so the header is followed
		// directly by the end line.
		assertTrue(run("listPrescriptionHistory", "900", "1").contains("rid : BEPP01 Status: NotDelivered\nPrescription: rid : BEPP02 Status: Archived\n"));
		assertTrue(run("listPrescriptionHistory", "900", "2").contains("ListOpenPrescription for 900\nListRidsHistory call ended"));
	}

	@Test
	public void aPageHoldsTen() throws Exception
	{
		// Twelve more prescriptions, BEPP10 to BEPP21, for patient 901: at ten per page, page 1
		// holds BEPP10 to BEPP19 and page 2 holds BEPP20 and BEPP21.
		for (int i = 10; i < 22; i++)
			write("BEPP" + i + ".properties", "patient=901\ncontent=x");
		restart();
		// Splitting on "rid : " gives one piece more than the number of matches, so subtracting
		// one counts the listed prescriptions.
		assertEquals(10, run("getOpenPrescriptionList", "901", "1").split("rid : ").length - 1);
		String second = run("getOpenPrescriptionList", "901", "2");
		assertEquals(2, second.split("rid : ").length - 1);
		assertTrue(second.contains("rid : BEPP20 "));
	}

	@Test
	public void inProcessListsTheCallersOnly() throws Exception
	{
		// BEPP01 is taken by 71 and BEPP02 by 72, so 71's in-process list must hold BEPP01 alone.
		run("getPrescription", "BEPP01");
		System.setProperty("session", data + "/72.xml");
		run("getPrescription", "BEPP02");
		System.setProperty("session", data + "/71.xml");
		assertTrue(run("getAllRidsInProcess").contains("ListRidsInProcessResult\nBEPP01 status: InProcess\nListOpen"));
	}

	@Test
	public void reservationsOfTheCaller() throws Exception
	{
		// BEPP01 is reserved by 71; getPrescription given no RID is expected to print the same
		// reservation list.
		assertTrue(run("getAllReservations").contains("\nReservation: BEPP01\ngetAll"));
		assertTrue(run("getPrescription").contains("\nReservation: BEPP01\ngetAll"));
	}

	@Test
	public void notificationsMarkedReadOnlyWithTrue() throws Exception
	{
		// false lists the notification without marking it read, so the next call still sees it;
		// true then marks it, and a third call finds nothing.
		assertTrue(run("listNotifications", "false").contains("Sent by : 100\n"));
		String read = run("listNotifications", "true");
		// The sent date prints as local midnight in Date.toString form; the zone is left out of
		// the match because it depends on the machine.
		assertTrue(read.contains("Notification : 1\nSent by : 100\nSent Date : Thu Dec 03 00:00:00 "));
		assertTrue(read.contains("Content :\ncall me\nlistNotifications"));
		assertTrue(run("listNotifications", "true").contains("No pending notification."));
	}

	@Test
	public void feedbackIsAppendedForThePrescriber() throws Exception
	{
		write("feedback.xml", "<feedback/>");
		run("createFeedback", "100", "BEPP01", data + "/feedback.xml");
		// Feedback goes to BEPP01.feedback in the data folder as a line with the prescriber id,
		// then the sent bytes, then a newline.
		assertEquals("100\n<feedback/>\n", new String(Files.readAllBytes(new File(data, "BEPP01.feedback").toPath())));
	}

	@Test(expected = IllegalStateException.class)
	public void feedbackNotAllowedIsRefused() throws Exception
	{
		// BEPP02 does not allow feedback, so the server throws IllegalStateException; which file
		// is sent as content makes no difference.
		run("createFeedback", "200", "BEPP02", data + "/71.xml");
	}
}
