package com.google.ads;

// Stand-in for the ads SDK's AdRequest: carries nothing, no ads are fetched.
public class AdRequest {
}
