// Stand-in for EasyFloat (com.lzf.easyfloat.enums.ShowPattern): when the float shows. ALL_TIME: an
// overlay window, shown over every app.
package com.lzf.easyfloat.enums

enum class ShowPattern { ALL_TIME }
