package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/** /NoticeAction.do: the four home banners (notices 1-4): their version, their pictures and their text. */
public class NoticeAction extends Handler {
	public NoticeAction(Seed seed) {
		super(seed);
	}

	public SiReply getEdtion(SiRequest req) throws Exception {
		return SiReply.ok().param("edtion", seed.data.optString("noticeEdition"));
	}

	/** pic1..pic4: a PNG banner in the notice's colour, Base64 encoded. */
	public SiReply getPicture(SiRequest req) throws Exception {
		SiReply reply = SiReply.ok();
		JSONArray notices = seed.list("notices");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.getJSONObject(i);
			reply.param("pic" + notice.getString("number"), Base64.getEncoder().encodeToString(banner(Color.decode(notice.getString("color")))));
		}
		return reply;
	}

	public SiReply getDetail(SiRequest req) throws Exception {
		JSONObject notice = seed.find("notices", "number", req.get("number"));
		return notice == null ? SiReply.fail("该公告不存在") : SiReply.ok().params(notice, "content");
	}

	static byte[] banner(Color color) throws Exception {
		BufferedImage image = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
