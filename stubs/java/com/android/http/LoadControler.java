// Stand-in for the android-http library's LoadControler: the handle get/post return for a sent
// request (callers keep it but use none of its members).
package com.android.http;

public class LoadControler {
}
