package com.melsanor.util;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;

// It is meant to be implemented by an entity that converts requests to responses.
public interface ChannelExecutor
{
	/**
	 * Takes a batch of requests and returns the responses for them.
	 */
	public abstract ChannelResponse[] exec(ChannelRequest channelrequest[]);
}
