package onyx.core.source.variabledata;
