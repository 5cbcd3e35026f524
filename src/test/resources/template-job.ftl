package ${classCd.packageName};

${importDependencies()}

// ${importDependencies(HELPER, classCd)}
public class ${classCd.className} {
    private ${HELPER.className} helper;
}
