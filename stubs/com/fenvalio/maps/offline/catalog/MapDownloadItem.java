// Stand-in for com.fenvalio.maps.offline.catalog.MapDownloadItem (map SDK, not served anywhere): one downloadable
// offline map of the catalogue, as DownloadInfo copies it.
package com.fenvalio.maps.offline.catalog;

public class MapDownloadItem {
	/** map type, see MapType */
	public int type;
	public long totalSize;
	public String dataVersion;
	public String url;
}
