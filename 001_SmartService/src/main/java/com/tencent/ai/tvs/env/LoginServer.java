/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.ai.tvs.env;

public class LoginServer {
}
