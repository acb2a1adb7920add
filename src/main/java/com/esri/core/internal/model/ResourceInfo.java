/*
 * Reads a services directory listing from a JSON parser, along with the URL it came from. Folder
 * names are kept as given. Each service's name and type are read and turned into a full service
 * URL under the directory's root. Other fields are skipped.
 */
package com.esri.core.internal.model;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A services directory (the root or a folder): its version, folders and services.
 */
public class ResourceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A service in the directory, by name and type (MapServer, FeatureServer, ...). */
	public static final class Service implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String name;
		private final String type;
		private final String url;

		Service(String name, String type, String url) {
			this.name = name;
			this.type = type;
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}
	}

	private String url;
	/**
	 * The getters return these lists directly, so changes made through them show in this object.
	 */
	private final List<String> folders = new ArrayList<String>();
	private final List<Service> services = new ArrayList<Service>();

	public String getUrl() {
		return url;
	}

	public List<String> getFolders() {
		return folders;
	}

	public List<Service> getServices() {
		return services;
	}

	public static ResourceInfo fromJson(JsonParser parser, String url) throws Exception {
		if (!JsonUtil.isObjectStart(parser))
			throw new EsriServiceException("Unable to parse the resource description.");
		ResourceInfo info = new ResourceInfo();
		info.url = url;
		// For a URL ending "/arcgis/rest/services/Folder", the root is the part through
		// "/rest/services"; without "/rest/services" the whole URL is the root.
		String root = url == null ? null : url.substring(0, url.indexOf("/rest/services") < 0 ? url.length()
				: url.indexOf("/rest/services") + "/rest/services".length());
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			JsonToken t = parser.nextToken();
			if ("folders".equals(field) && t == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY)
					info.folders.add(parser.getText());
			} else if ("services".equals(field) && t == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					// A service without a name or type keeps null, which the URL below then
					// contains as the text "null".
					String name = null, type = null;
					// Reads the fields of one service object; other fields, nested ones included,
					// are skipped.
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						String f = parser.getCurrentName();
						parser.nextToken();
						if ("name".equals(f))
							name = parser.getText();
						else if ("type".equals(f))
							type = parser.getText();
						else
							parser.skipChildren();
					}
					// A service named "Folder/Roads" of type MapServer gets
					// ".../rest/services/Folder/Roads/MapServer". With no directory URL the
					// service URL stays null.
					info.services.add(new Service(name, type, root == null ? null : root + "/" + name + "/" + type));
				}
			} else
				parser.skipChildren();
		}
		return info;
	}
}
