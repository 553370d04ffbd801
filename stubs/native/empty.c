/*
 * Stand-in for the native libraries NtlTransfer (the scanners' network transfer stack) and
 * alljoyn_java (the AllJoyn bus), which are not served. Their Java callers only load them: the
 * NTL calls are in ntl.c, the AllJoyn bus is the Java stand-in in stubs/org/alljoyn/bus.
 */
