/*
 * Declares an empty final class in this package, with no fields or methods.
 */
package com.telvetec.transqr;

public final class CompanySelectionDialogFragment$$ExternalSyntheticBackport1 {
}
