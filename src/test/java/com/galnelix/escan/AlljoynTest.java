/*
 * Runs the app's AllJoyn service under Robolectric against a second AlljoynManager in the same
 * process, which acts as the peer. setUp turns WiFi on, launches the app through AppHost, and
 * collects the service's local broadcasts into events. It then derives the app's session name from
 * m_strMac, creates the peer's "peer" session, and waits until the app's name is advertised.
 * Signals that reach the peer land in Inbox.packets. awaitEvent consumes matching events one at a
 * time, so each expected broadcast has to be awaited. tearDown unregisters the receiver, ends the
 * peer's session and bus, and then stops the app.
 */
package com.galnelix.escan;

import static com.galnelix.escan.AppHost.app;
import static com.galnelix.escan.AppHost.await;
import static com.galnelix.escan.AppHost.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.galnelix.alljoyn.AlljoynManager;
import com.galnelix.alljoyn.AlljoynService;
import com.galnelix.alljoyn.AlljoynService.ServiceEventType;
import com.galnelix.alljoyn.BroadcastInfo;
import com.galnelix.alljoyn.Constants;
import com.galnelix.alljoyn.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's AllJoyn service and a peer: another AlljoynManager in this process. */
@RunWith(RobolectricTestRunner.class)
public class AlljoynTest {
	/**
	 * Collects the Chat signals delivered to the peer. The bus calls Chat from its own thread, so
	 * packets is a synchronized list, and tests copy it or remove from it instead of iterating it
	 * live.
	 */
	public static class Inbox {
		final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());

		/**
		 * The interface and signal names must match ISenderInterface's, or the bus will not route
		 * Chat signals to this handler.
		 */
		@BusSignalHandler(iface = "org.alljoyn.bus.samples.chat", signal = "Chat")
		public void Chat(byte[] bytes) {
			packets.add(bytes);
		}
	}

	private final AppHost host = new AppHost();
	private final Inbox inbox = new Inbox();
	/**
	 * Queue of the service's broadcast payloads; awaitEvent removes each entry as it consumes it.
	 */
	private final List<BroadcastInfo> events = Collections.synchronizedList(new ArrayList<>());
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries its BroadcastInfo as a serializable extra under
			// SERVICE_EVENT_INFO.
			events.add((BroadcastInfo) intent.getSerializableExtra(AlljoynService.SERVICE_EVENT_INFO));
		}
	};
	private MainActivity main;
	private AlljoynService service;
	private AlljoynManager peer;
	private String appSession;

	@Before
	public void setUp() throws Exception {
		// WiFi has to be set before launch, because the app checks connectivity while it starts.
		AppHost.wifi(true);
		main = host.launch();
		// host.service is only set when launch saw MainActivity start AlljoynService, and these
		// tests rely on that.
		service = host.service.get();
		LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(AlljoynService.BROADCAST_ACTION));
		// The app advertises under m_strMac as Base64 with no line wraps and with '=' padding
		// stripped. For example, a 16-character id is 16 bytes, which encode to 24 characters
		// ending in "==", leaving 22.
		appSession = Base64.encodeToString(main.m_strMac.getBytes(), Base64.NO_WRAP).replace("=", "");
		peer = new AlljoynManager(app(), inbox);
		assertEquals(Status.OK, peer.createSession("peer"));
		// Joins in the tests can only succeed once the peer has discovered the app's advertised
		// name.
		await(() -> peer.getAdvertisedNameList().contains(appSession));
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
		peer.destroySession();
		peer.disconnectBus();
		host.stop();
	}

	/**
	 * Polls until a broadcast of the given type is queued, removes that first match, and returns
	 * its payload, so a later call waits for the next one of the same type. Events of other types
	 * stay queued. It loops over a copy because it removes from events mid-loop, and it fails
	 * through await after 15 seconds.
	 */
	private Object awaitEvent(ServiceEventType type) throws InterruptedException {
		// A one-element array lets the lambda hand back its result, since captured locals must be
		// effectively final.
		BroadcastInfo[] found = new BroadcastInfo[1];
		await(() -> {
			for (BroadcastInfo info : new ArrayList<>(events)) {
				if (info.getEventType() == type) {
					events.remove(info);
					found[0] = info;
					return true;
				}
			}
			return false;
		});
		return found[0].getObject();
	}

	private static byte[] data(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Byte i is i*7 truncated to a byte; for example, index 37 gives 259, which becomes 3.
			// Shifted or reordered chunks therefore fail the array comparison.
			data[i] = (byte) (i * 7);
		}
		return data;
	}

	/** Sends a file to the app as a peer does, and waits for the app's "OK". */
	private void receive(String name, byte[] content) throws Exception {
		// The size goes first, as a 20-digit zero-padded decimal; for example, 3000 becomes
		// sixteen zeros followed by 3000.
		peer.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_SIZE, String.format("%020d", content.length)));
		// Sending the peer's own session name makes the app join "peer". Waiting for
		// JOIN_SESSION_STATUS before any content ensures that the app's later reply can reach the
		// inbox.
		peer.sendMessage(PackageManager.generatePackage(Constants.COMMAND_SEND_REQNAME, "peer"));
		assertEquals(Status.OK, awaitEvent(ServiceEventType.JOIN_SESSION_STATUS));
		peer.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_SUFFIX, name));
		// The content goes in two chunks so that progress can be checked between them. For 3000
		// bytes each half is 1500; for an odd length the second chunk takes the extra byte, so 11
		// splits into 5 and 6.
		int half = content.length / 2;
		peer.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_CONTENT, AlljoynService.subBytes(content, 0, half)));
		// idle runs the main-thread UI updates; 1500 of 3000 bytes, or 5 of 10, shows as "50 %".
		AppHost.idle();
		assertEquals(View.VISIBLE, visibility(main, R.id.getFileLayout));
		assertEquals("50 %", ((TextView) main.findViewById(R.id.ProgBarPercentage)).getText().toString());
		peer.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_CONTENT, AlljoynService.subBytes(content, half, content.length - half)));
		peer.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_END, ""));
		AppHost.idle();
		// The app's reply is the newest packet. Taking it out means the next receive call reads
		// its own reply.
		byte[] answer = inbox.packets.remove(inbox.packets.size() - 1);
		assertEquals(Constants.COMMAND_MSG_RETURN, PackageManager.getCommand(answer));
		assertEquals("OK", PackageManager.getStringByPackage(answer));
	}

	@Test
	public void aPeerThatJoinsAndSendsAFileHasItSavedListedAndGetsOk() throws Exception {
		assertEquals(Status.OK, peer.joinSession(appSession));
		byte[] content = data(3000);

		receive("scan.pdf", content);
		assertArrayEquals(content, Files.readAllBytes(AppHost.escan("scan.pdf").toPath()));
		assertEquals(View.INVISIBLE, visibility(main, R.id.getFileLayout));
		assertEquals("scan", AppHost.names(main));

		// A second file with the same name is saved as scan(2).pdf, and the first file is left
		// untouched.
		receive("scan.pdf", data(10));
		assertArrayEquals(data(10), Files.readAllBytes(AppHost.escan("scan(2).pdf").toPath()));
		assertArrayEquals(content, Files.readAllBytes(AppHost.escan("scan.pdf").toPath()));
		assertTrue(AppHost.names(main).contains("scan(2)"));

		// A name with no extension is saved, but the list leaves it out.
		receive("notes", data(10));
		assertArrayEquals(data(10), Files.readAllBytes(AppHost.escan("notes").toPath()));
		assertFalse(AppHost.names(main).contains("notes"));
	}

	@Test
	public void sendDeliversSizeNameContentAndEndToTheJoinedPeerWithProgress() throws Exception {
		File file = AppHost.file("page.pdf", data(6000));
		service.joinSession("peer");
		assertEquals(Status.OK, awaitEvent(ServiceEventType.JOIN_SESSION_STATUS));

		service.send(file.getPath());
		awaitEvent(ServiceEventType.SEND_FILE_END);

		List<byte[]> packets = new ArrayList<>(inbox.packets);
		// Six packets in order: size, the sender's session name, file name, two content chunks,
		// and end. The 6000 bytes therefore travel as two content packets.
		assertEquals(6, packets.size());
		assertEquals(Constants.COMMAND_FILE_SIZE, PackageManager.getCommand(packets.get(0)));
		assertEquals(6000, PackageManager.getLongByPackage(packets.get(0)));
		assertEquals(Constants.COMMAND_SEND_REQNAME, PackageManager.getCommand(packets.get(1)));
		// The request-name packet carries the app's own session name, which the receiver joins
		// back to.
		assertEquals(appSession, PackageManager.getStringByPackage(packets.get(1)));
		assertEquals(Constants.COMMAND_FILE_SUFFIX, PackageManager.getCommand(packets.get(2)));
		assertEquals("page.pdf", PackageManager.getStringByPackage(packets.get(2)));
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(PackageManager.getBytesByPackage(packets.get(3)));
		content.write(PackageManager.getBytesByPackage(packets.get(4)));
		assertArrayEquals(data(6000), content.toByteArray());
		assertEquals(Constants.COMMAND_FILE_END, PackageManager.getCommand(packets.get(5)));
		// A progress event follows each chunk: 85 after the first and 100 after the second.
		assertEquals(85, awaitEvent(ServiceEventType.SEND_FILE_PROGRESS));
		assertEquals(100, awaitEvent(ServiceEventType.SEND_FILE_PROGRESS));

		// A path with no file behind it produces a FILE_NO_EXIST status.
		service.send(AppHost.escan("missing.pdf").getPath());
		assertEquals(AlljoynService.SendFileStatus.FILE_NO_EXIST, awaitEvent(ServiceEventType.SEND_FILE_STATUS));
	}

	@Test
	public void channelNamesListTheSessionsFoundAndLeaveAndDestroyEndThem() throws Exception {
		// The service discovers both sessions, its own and the peer's; the peer's may show up
		// later, so the test waits for it.
		await(() -> service.getChannelNames().contains("peer"));
		assertTrue(service.getChannelNames().contains(appSession));

		service.joinSession("peer");
		assertEquals(Status.OK, awaitEvent(ServiceEventType.JOIN_SESSION_STATUS));
		service.leaveSession();
		assertEquals(Status.OK, awaitEvent(ServiceEventType.LEAVE_SESSION_STATUS));
		// After leaving the session, a send still reports SEND_FILE_END, but nothing reaches the
		// peer.
		service.send(AppHost.file("a.pdf", data(10)).getPath());
		awaitEvent(ServiceEventType.SEND_FILE_END);
		assertEquals(0, inbox.packets.size());

		peer.destroySession();
		await(() -> !service.getChannelNames().contains("peer"));

		// Destroying the app's session withdraws its advertised name and makes the service stop
		// itself, after which joining that name fails.
		service.destroySession();
		await(() -> !peer.getAdvertisedNameList().contains(appSession));
		await(() -> shadowOf(service).isStoppedBySelf());
		assertFalse(peer.joinSession(appSession) == Status.OK);
	}

	@Test
	public void aManagerThatJoinedItselfSendsNothingThenLeavesJoinsAPeerAndCreatesItsSessionAgain() throws Exception {
		// A third manager with its own inbox, so that only packets delivered to the peer count.
		AlljoynManager self = new AlljoynManager(app(), new Inbox());
		assertEquals(Status.OK, self.createSession("self"));
		assertEquals(Status.OK, self.joinSession("self"));
		// While the manager is joined to its own session, this message never reaches the peer; the
		// later count of 1 shows that.
		self.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_END, ""));

		assertEquals(Status.OK, self.leaveSession());
		assertEquals(Status.OK, self.joinSession("peer"));
		// With a null body, the packet is exactly the three fixed leading bytes followed by the
		// command byte.
		self.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_END, (byte[]) null));
		assertEquals(1, inbox.packets.size());
		assertArrayEquals(new byte[] {0x50, 0x4C, 0x4B, Constants.COMMAND_FILE_END}, inbox.packets.get(0));
		assertEquals(Status.OK, self.leaveSession());
		// After leaving, sendMessage delivers nothing, so the inbox still holds one packet.
		self.sendMessage(PackageManager.generatePackage(Constants.COMMAND_FILE_END, ""));
		assertEquals(1, inbox.packets.size());

		self.destroySession();
		self.disconnectBus();
		// After destroySession and disconnectBus, the same manager can create its session again.
		assertEquals(Status.OK, self.createSession("self"));
		self.destroySession();
		self.disconnectBus();
	}
}
