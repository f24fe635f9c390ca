package com.mivorio.dev86290.app251181;

/**
 * The share chooser's model that owns each WeightedResolveInfo.
 */
final class ChooserModel {
}
