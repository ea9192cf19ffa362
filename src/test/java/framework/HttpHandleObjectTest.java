/*
 * Runs one httpHandleObject directly on the test thread, first against the server that
 * AppDriver.server() provides and then against a port with nothing listening. The task hands its
 * reply to the request's Handler as a Message whose data holds the dataResponsePackage under
 * "dataResponsePackage". The Handler is bound to the main looper and collects each reply in a
 * list. run() then checks that the reply carries the request's reqMd5.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neusoft.sihelper.AppDriver;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.NetworkMessageIdDefine;
import framework.networkBase.httpBase.httpHandleObject;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.networkBase.networkRequestInterface.dataResponsePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** One http task: the form request it sends and the reply it hands back. */
@RunWith(RobolectricTestRunner.class)
public class HttpHandleObjectTest {
	/**
	 * JUnit builds a new instance for each test, so replies.get(0) is always the current run's
	 * reply.
	 */
	private final List<dataResponsePackage> replies = new ArrayList<dataResponsePackage>();

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
	}

	private dataResponsePackage run(String host, String... params) {
		dataRequestPackage req = new dataRequestPackage("test");
		req.host = host;
		req.url = "/LoginAction.do";
		req.method = "POST";
		for (int i = 0; i < params.length; i += 2) {
			req.reqParMap.put(params[i], params[i + 1]);
		}
		// Called after every parameter is in reqParMap, because the reply's reqMd5 is compared
		// with this value below.
		req.getMd5();
		req.handlerNetInterface = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add((dataResponsePackage) msg.getData().getSerializable("dataResponsePackage"));
			}
		};
		new httpHandleObject(req).run();
		// The reply arrives as a message on the main looper, so it is read only once the handler
		// has added it.
		AppDriver.waitUntil("reply", () -> !replies.isEmpty());
		dataResponsePackage reply = replies.get(0);
		assertEquals(req.reqMd5, reply.reqMd5);
		return reply;
	}

	@Test
	public void postsTheParametersAsAFormAndHandsBackTheBody() {
		dataResponsePackage reply = run(Constant.serverURL, "method", "login", "aac001", "5301000001", "pwd", "wrong");
		// The HTTP exchange succeeds even though the login fails: the body holds app code 1 and
		// the message 密码错误.
		assertEquals(NetworkMessageIdDefine.HTTP_RESPONSE_RECEIVE_END, reply.errorCode);
		DataCenterParser parser = new DataCenterParser(reply.revedData);
		assertEquals(1, parser.getAppCode());
		assertEquals("密码错误", parser.getMessageDetail());
	}

	@Test
	public void connectionFailureIsAnErrorWithAMessage() throws Exception {
		int closedPort;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
		// so the request fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		dataResponsePackage reply = run("http://127.0.0.1:" + closedPort, "method", "login");
		assertEquals(NetworkMessageIdDefine.HTTP_RESPONSE_ERROR, reply.errorCode);
		assertNotNull(reply.errorMessage);
		assertTrue(reply.revedData == null);
	}
}
