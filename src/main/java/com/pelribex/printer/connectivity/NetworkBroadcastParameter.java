/*
 * Holds one set of network broadcast settings: a class object, model name, network type string,
 * local and remote ports, and request and response bytes. Every field is final and set once in the
 * constructor, and the getters return the stored array references directly.
 */
package com.pelribex.printer.connectivity;

import com.pelribex.util.StrUtil;

public final class 
NetworkBroadcastParameter
{
	public static  final String NET_TYPE_STR_NONE = "NONE";
	public static  final String NET_TYPE_STR_LAN = "LAN";
	public static  final String NET_TYPE_STR_WLAN = "WLAN";
	
	private final Class   mClassObj;
	private final String  mModel;
	private final String  mNetType;
	private final int     mLocalPort;
	private final int     mRemotePort;
	private final byte[]  mRequest;
	private final byte[]  mResponse;
	
	public
	NetworkBroadcastParameter(Class classObj, String model, String netType,
			                  int localPort, int remotePort,
			                  byte[] request, byte[] response)
	{
		mClassObj = classObj;
		mModel = model;
		mNetType = netType;
		mLocalPort = localPort;
		mRemotePort = remotePort;
		// Both arrays are passed to StrUtil.copyOfRange over their full length, so a null request
		// or response fails with NullPointerException when .length is read.
		mRequest = StrUtil.copyOfRange(request, 0, request.length);
		mResponse = StrUtil.copyOfRange(response, 0, response.length);
	}
	
	public Class
	getClassObj()
	{
		return mClassObj;
	}
	
	public String 
	getModel()
	{
		return mModel;
	}
	
	public String
	getNetType()
	{
		return mNetType;
	}
	
	public int
	getLocalPort()
	{
		return mLocalPort;
	}
	
	public int
	getRemotePort()
	{
		return mRemotePort;
	}
	
	public byte[]
	getRequest()
	{
		return mRequest;
	}
	
	public byte[]
	getResponse()
	{
		return mResponse;
	}
}
