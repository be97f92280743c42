// Stand-in for the billing library's purchase record (see BillingProcessor): the stand-in never
// completes a purchase, so nothing creates one; it exists as the type the purchase callback names.
package com.evlelor.game.yoob.iap;

public class TransactionDetails {
}
