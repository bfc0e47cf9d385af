/* Part of the stand-in for the Zeemote controller library: a connection's "btspp://" URI. */
package com.zeemote.zc;

import java.io.IOException;

public interface IStreamConnector {
	String getUri() throws IOException;
}
