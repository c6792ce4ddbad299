/*
 * Declares a public class that has no members of its own.
 */
package com.melnobex.myspelltest.support;

public class MailSender {

}
