/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.belnelor.shopkeeper.http.result;

public class EmptyResult {
}
