/*
 * Posts an HL7 message to a routing endpoint with OkHttp and parses the response body back into a
 * message with the supplied parser. The message is encoded as UTF-8 plain text, and this client is
 * chosen for the protocol http.
 */
package us.syroria.lollipop.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.Parser;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import us.syroria.lollipop.config.RoutingConfig;

public class HttpClient implements IClient {

	private final OkHttpClient httpClient;

	private final Parser parser;

	/**
	 * Content type used for every request body this client sends.
	 */
	public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

	public HttpClient(Parser parser) {
		this.parser = parser;
		httpClient = new OkHttpClient();
	}

	@Override
	public boolean handlesProtocol(String protocol) {
		return "http".equals(protocol);
	}

	@Override
	public Message sendMessage(RoutingConfig config, Message message) throws ReceivingApplicationException, HL7Exception {
		// Encoding failures here, and parse failures below, propagate as HL7Exception; only IO
		// errors from the call are wrapped in ReceivingApplicationException.
		RequestBody body = RequestBody.create(TEXT, message.encode());
		Request request = new Request.Builder()
			.url(config.getEndpoint())
			.post(body)
			.build();
		Message result = null;
		try {
			Response response = httpClient.newCall(request).execute();
			// The whole response body is read into a string before parsing.
			result = parser.parse(response.body().string());
		} catch (IOException e) {
			throw new ReceivingApplicationException(e);
		}
		return result;
	}

}
