// Stand-in for Supersonic's SDK: the placement a reward is given for.
package com.supersonic.mediationsdk.model;

public class Placement {
}
