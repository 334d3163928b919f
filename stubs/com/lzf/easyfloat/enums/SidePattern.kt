// Stand-in for EasyFloat (com.lzf.easyfloat.enums.SidePattern): where the float settles after a
// drag. RESULT_HORIZONTAL: at the nearer of the left and right screen edges.
package com.lzf.easyfloat.enums

enum class SidePattern { RESULT_HORIZONTAL }
