/*
 * Downloads one cached tile as bytes from a path built from a TileKey's URL, level, row and
 * column. No query map is sent.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.ServiceRequest;
import com.esri.core.internal.tasks.Task;
import com.esri.core.internal.tasks.TaskListener;

public final class GetTileTask extends Task<byte[]> {

	private static final long serialVersionUID = 1L;

	private GetTileTask(TileKey tileKey, TaskListener<byte[]> listener) {
		super(tileKey, listener);
	}

	public GetTileTask(TileKey tileKey) {
		super(tileKey);
	}

	@Override
	public final byte[] execute() throws Exception {
		StringBuilder url = new StringBuilder();
		// The path order is level, row, column: level 3, row 5, col 7 gives "<url>/tile/3/5/7".
		url.append(parameters.getUrl()).append("/tile/");
		// The cast is needed because parameters has the base type; both constructors accept only a
		// TileKey.
		url.append(((TileKey) parameters).level).append("/");
		url.append(((TileKey) parameters).row).append("/");
		url.append(((TileKey) parameters).col);
		return ServiceRequest.fetchBytes(url.toString(), null);
	}
}
