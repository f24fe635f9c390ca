// Stand-in for an ad-network wrapper that AdNetworkManager holds: shows no ad (ads are off).
package com.mivorio.dev86290.app251181;

final class SixthAdNetwork {
}
