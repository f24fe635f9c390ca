package com.mivorio.dev86290.app251181;

/** Whatever holds an ItemData. */
interface ItemOwner {
}
