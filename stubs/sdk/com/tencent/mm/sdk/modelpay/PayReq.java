/* Stand-in for the WeChat open SDK (not available here): a payment handed to WeChat. The
 * stand-in moves no money, so the request carries nothing. */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
}
