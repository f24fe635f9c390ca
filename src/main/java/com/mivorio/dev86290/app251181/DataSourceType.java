/*
 * Kinds of source a wrapper can hold; NONE means none is set.
 */
package com.mivorio.dev86290.app251181;

public enum DataSourceType {
  NONE,
  FILE_DESCRIPTOR,
  PATH_OR_URL,
  CONTENT_URI
}
