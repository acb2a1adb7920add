/*
 * Identifies one cached tile by service URL, level, row and column, and is passed as the task
 * parameters for GetTileTask. equals and hashCode both cover all four values, so two keys for the
 * same tile compare equal and hash alike. getQueryParams returns null and isPostRequest false,
 * because the tile request carries everything in its path.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.tasks.TaskParameters;

import java.util.Map;

public final class TileKey extends TaskParameters {

	private static final long serialVersionUID = 1L;
	int level;
	int row;
	int col;

	/**
	 * Column comes before row here: TileKey(u, 2, 10, 4) means level 2, col 10, row 4, fetched as
	 * /tile/2/4/10.
	 */
	public TileKey(String url, int nLevel, int nCol, int nRow) {
		level = nLevel;
		row = nRow;
		col = nCol;
		this.url = url;
	}

	@Override
	public final int hashCode() {
		// Folds col, level, row and then the URL's hash with multiplier 31; a null URL contributes
		// 0.
		int result = 1;
		result = 31 * result + col;
		result = 31 * result + level;
		result = 31 * result + row;
		result = 31 * result + (url == null ? 0 : url.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so only another TileKey can be equal.
		if (getClass() != obj.getClass())
			return false;
		TileKey other = (TileKey) obj;
		if (col != other.col)
			return false;
		if (level != other.level)
			return false;
		if (row != other.row)
			return false;
		// Two null URLs count as equal; otherwise the strings must match.
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	@Override
	public final boolean isPostRequest() {
		return false;
	}

	@Override
	public final Map<String, String> getQueryParams() {
		return null;
	}
}
