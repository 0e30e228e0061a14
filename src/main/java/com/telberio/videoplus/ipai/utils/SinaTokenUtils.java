/*
 * Runs the two token steps of Sina Weibo OAuth 1.0a through the signpost library. getRequestToken
 * fetches a request token for a callback address, and getAcsessToken trades a token and verifier
 * for an access token. The consumer from the first step is kept in a static field, so the second
 * step can sign with the exact secret it received. Both return results as a query-style string,
 * and any failure comes back as the text "error".
 */
package com.telberio.videoplus.ipai.utils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * 新浪微博 OAuth 1.0a 的请求令牌与访问令牌
 */
public class SinaTokenUtils {

	/* getRequestToken 得到的请求令牌及其密钥，访问令牌请求用它签名 */
	private static OAuthConsumer requestConsumer;

	private static OAuthProvider newProvider() {
		return new DefaultOAuthProvider(Constants.SINA_REQUEST_TOKEN_URL,
				Constants.SINA_ACCESS_TOKEN_URL, Constants.SINA_WEIBO_TOKEN_URL);
	}

	/* 返回 "oauth_token=...&oauth_token_secret=..."，失败时返回 "error" */
	public static String getRequestToken(String callback) {
		try {
			OAuthConsumer consumer = new DefaultOAuthConsumer(Constants.SINA_CONSUMER_KEY, Constants.SINA_CONSUMER_SECRET);
			// retrieveRequestToken signs the request with the consumer key and secret and stores
			// the returned token and token secret in consumer.
			newProvider().retrieveRequestToken(consumer, callback);
			// The consumer is saved only after success, so a failed attempt leaves any earlier
			// request consumer in place.
			requestConsumer = consumer;
			return "oauth_token=" + consumer.getToken() + "&oauth_token_secret=" + consumer.getTokenSecret();
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	/* 返回 "oauth_token=...&oauth_token_secret=...&user_id=..."，失败时返回 "error" */
	public static String getAcsessToken(String token, String tokenSecret, String verifier) {
		try {
			OAuthConsumer consumer = new DefaultOAuthConsumer(Constants.SINA_CONSUMER_KEY, Constants.SINA_CONSUMER_SECRET);
			// The stored secret wins when its token matches the one passed in; otherwise
			// tokenSecret is used. For example, after getRequestToken returned token T, a call
			// with T signs with the stored secret even if tokenSecret differs.
			consumer.setTokenWithSecret(token, requestConsumer != null && requestConsumer.getToken().equals(token)
					? requestConsumer.getTokenSecret() : tokenSecret);
			OAuthProvider provider = newProvider();
			// In 1.0a mode the verifier is sent with the access token request.
			provider.setOAuth10a(true);
			provider.retrieveAccessToken(consumer, verifier);
			// user_id is read from the extra response parameters that came back with the access
			// token.
			return "oauth_token=" + consumer.getToken() + "&oauth_token_secret=" + consumer.getTokenSecret()
					+ "&user_id=" + provider.getResponseParameters().getFirst("user_id");
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}
}
