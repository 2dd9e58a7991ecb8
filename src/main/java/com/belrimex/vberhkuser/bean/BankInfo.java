/*
 * Declares a bean class that has no fields or methods.
 */
package com.belrimex.vberhkuser.bean;

public class BankInfo {
}
