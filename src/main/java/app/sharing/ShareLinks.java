package app.sharing;

import android.net.Uri;

import java.net.URI;
import java.net.URL;

public abstract class ShareLinks {

    public static String buildShareUrl(String guid, String deviceName) {
        try {
            String urlStr = String.format(
                    "http://share.example/battery/sharemybattery?guid=%1$s&deviceName=%2$s",
                    guid, deviceName);
            URL url = new URL(urlStr);
            // Re-encodes the parts so that the device name is a valid URL component
            return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(), url.getQuery(), url.getRef())
                    .toASCIIString();
        } catch (Exception e) {
            // Any failure while building or re-encoding the link returns null, so callers must
            // cope with having no share link.
            e.printStackTrace();
            return null;
        }
    }

    public static class Link {
        public String id;
        public String name;
    }

    /**
     * Accepts only links whose host contains share.example, whose path contains
     * battery/sharemybattery and which carry a non-empty guid. Anything else returns null, and
     * name may be null.
     */
    public static Link parse(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        String guid = uri.getQueryParameter("guid");
        if (host != null && host.contains("share.example")
                && path != null && path.contains("battery/sharemybattery")
                && guid != null && !guid.isEmpty()) {
            Link target = new Link();
            target.id = guid;
            target.name = uri.getQueryParameter("deviceName");
            return target;
        }
        return null;
    }
}
