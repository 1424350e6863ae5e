/* Stand-in for the outside common library: marks public API. */
package com.beldetia.common.annotations;

public @interface PublicApi {
}
