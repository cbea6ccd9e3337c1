// Stand-in for the IronSource SDK (no ad server here): only the members the app calls.
package com.ironsource.mediationsdk.model;

public class Placement {
}
