// A stand-in for Woobi's SDK: the sponsor data of a Woobi Pro offer, handed back to the offer.
package com.woobi.model;

public class WoobiSponsoredBy {
}
