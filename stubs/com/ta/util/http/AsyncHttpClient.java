// Stand-in for ThinkAndroid's AsyncHttpClient (com.ta.util.http): the same client as com.ta.net.AsyncHttpClient.
package com.ta.util.http;

public class AsyncHttpClient extends com.ta.net.AsyncHttpClient {
}
