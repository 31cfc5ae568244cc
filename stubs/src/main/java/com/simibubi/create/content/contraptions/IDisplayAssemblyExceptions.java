// Stand-in for Create's IDisplayAssemblyExceptions: only what Aero Engineering calls.
package com.simibubi.create.content.contraptions;

public interface IDisplayAssemblyExceptions {
    AssemblyException getLastAssemblyException();
}
