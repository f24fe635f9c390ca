// Stand-in for the LeadBolt ad-network wrapper: shows no ad.
package com.mivorio.dev86290.app251181;

final class LeadBoltNetwork extends FallbackNetwork {
}
