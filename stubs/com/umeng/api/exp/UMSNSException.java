/*
 * Stand-in for the microblog-sharing SDK's exception, which no registry serves.
 */
package com.umeng.api.exp;

public class UMSNSException extends Exception {
}
