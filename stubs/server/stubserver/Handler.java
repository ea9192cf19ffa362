package stubserver;

/** Base of the request handlers: a sihelper action's methods take SiRequest, a pspenv service's take PspRequest. */
public class Handler {
	protected final Seed seed;

	public Handler(Seed seed) {
		this.seed = seed;
	}
}
