// A local stand-in for the web calendar server, which cannot be reached from here: a small
// HTTP server on 127.0.0.1 (a free port) that keeps every request body it receives and answers
// 200. Only tests start it; the app finds it through its appCfg_webCal_srvUrl setting, set to
// url().
package webcal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebCalStandInServer
{
	public final List<String> received = new CopyOnWriteArrayList<String> ();
	private final HttpServer server;

	public WebCalStandInServer () throws IOException
	{
		server = HttpServer.create (new InetSocketAddress (InetAddress.getByName ("127.0.0.1"), 0), 0);
		server.createContext ("/", new HttpHandler ()
		{
			@Override
			public void handle (HttpExchange exchange) throws IOException
			{
				InputStream in = exchange.getRequestBody ();
				ByteArrayOutputStream body = new ByteArrayOutputStream ();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read (buf)) > 0; )
					body.write (buf, 0, n);
				received.add (body.toString ("UTF-8"));
				exchange.sendResponseHeaders (200, -1);
				exchange.close ();
			}
		});
		server.start ();
	}

	public String url ()
	{
		return "http://127.0.0.1:" + server.getAddress ().getPort () + "/";
	}

	public void stop ()
	{
		server.stop (0);
	}
}
