/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: a failed QQ
 * sign-in.
 */
package com.tencent.tauth;

public class UiError {
}
