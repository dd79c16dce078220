package app.secure;

/** One of CodePointTable's three bands; like the table itself it maps nothing. */
final class NoneTable extends CodePointTable {
}
