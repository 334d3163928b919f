// Stand-in for Fragmentation (com.weikaiyun.fragmentation.ISupportFragment): a fragment that
// SupportActivity.start and SupportFragment.start can show.
package com.weikaiyun.fragmentation;

public interface ISupportFragment {
}
